/*
 * Holds the one shared game-wide object: a lazily created instance, a scene table keyed by integer
 * id, two stat-tracker slots, per-stage flags, counters and tables, and the sound mode. initialize
 * must run before any scene or sound call, because it creates the state machine, renderer, sound
 * and scene table and then registers the five core scenes. Scene choice goes through the state
 * machine: setState stores an id, and getCurrentScene looks that id up in the table.
 * registerSceneExtras adds four more scenes to the same table, so it also needs initialize to have
 * run first.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

public final class GameManager
{
	/*
	 * 씬, 리소스, 사운드, 게임 상태를 한곳에서 관리하는 싱글톤 클래스.
	 */
    private GameManager() {
        // soundMode 0 means sound on and 1 means off, matching how setSound encodes its flag.
        soundMode = 0;
        currentMode = 0;
        primaryStat = null;
        secondaryStat = null;
        fallbackStat = null;
        // flags and counters each hold two entries, addressed by byte index 0 or 1; tables holds
        // two slots of 10 rows by 3 columns.
        flags = new boolean[2];
        counters = new int[2];
        tables = new int[2][10][3];
    }

    
    //싱글톤 인스턴스를 돌려준다.
    public static GameManager getInstance()
    {
        // Created on the first call; every later call returns that same object.
        if(instance == null)
            instance = new GameManager();
        return instance;
    }
    
    /*
     * 각종 초기화 작업을 수행할 메소드
     */
    public final void initialize(int width, int height)
    {
        stateMachine = new StateMachine();
        images = new GameAssets();
        renderer = new GfxContext();
        textStyles = FontManager.getInstance();
        random = new Random();
        sound = new SoundEffect();
        // The table must exist before registerScenes runs below, because registerScene writes into
        // it.
        sceneTable = new Hashtable();
        fallbackStat = GameUtil.createTracker();
        renderer.setSize(width, height);
        registerScenes();
        // Style slots 0 and 1 share the same font resource and differ only in colour, 0 versus
        // 0xffffff.
        textStyles.setStyle(0, "font", 0);
        textStyles.setStyle(1, "font", 0xffffff);
    }
    
    public final boolean isSceneReady()
    {
        return stateMachine.isReady();
    }
    public final Scene getCurrentScene()
    {
        // Hashtable.get yields null when the current id has no registered scene, so callers get
        // null rather than an exception.
        return getScene(stateMachine.getCurrentId());
    }
    public final void setState(int id)
    {
        stateMachine.state = id;
    }
    public final void setMode(int i, int j)
    {
        stateMachine.setMode(i, j);
    }
    public final void resetState()
    {
        // Id 3 is the id registerScenes gives gameScene.
        stateMachine.state = 3;
    }
    public final void ensureState()
    {
        // Resets only while the state machine reports that it is not done.
        if(!stateMachine.isDone())
            resetState();
    }
    
    //아래는 한가지 씬 마다 대응시켜 놓은 함수
    private void registerScenes()
    {
        introScene = new IntroScene();
        titleScreen = new TitleScreen();
        gameScene = new GameScene();
        scoreScene = new Controller();
        statsScreen = new StatsScreen();
        // The arguments are scene id, group, then scene. Group 0 can be entered in any mode (see
        // MainCanvas.canEnter).
        registerScene(1, 0, introScene);
        registerScene(2, 2, titleScreen);
        registerScene(3, 4, gameScene);
        registerScene(4, 8, scoreScene);
        registerScene(5, 0, statsScreen);
    }
    
    //추가 씬들을 등록한다.
    public final void registerSceneExtras()
    {
        levelSelectScene = new LevelSelectScene();
        optionsScreen = new OptionsScreen();
        helpScreen = new HelpScreen();
        pauseScene = new PauseScene();
        // All four extra scenes share group 4 with gameScene, so MainCanvas lets them in only
        // while currentMode is 4.
        registerScene(10, 4, levelSelectScene);
        registerScene(110, 4, optionsScreen);
        registerScene(11, 4, helpScreen);
        registerScene(12, 4, pauseScene);
    }
    
    //씬 초기화시 사용
    private void registerScene(int id, int group, Scene scene)
    {
        scene.sceneId = id;
        scene.group = group;
        // Registering an id that is already in the table replaces the earlier scene, because
        // Hashtable.put overwrites.
        sceneTable.put(new Integer(id), scene);
    }
    
    //씬 가져 오기
    public final Scene getScene(int id)
    {
        // The key is boxed because Hashtable needs object keys; Integer equality matches equal
        // ids.
        return (Scene)sceneTable.get(new Integer(id));
    }
    
    public final void setStat(byte slot, SampleTracker tracker)
    {
        // Any nonzero slot selects the secondary tracker.
        if(slot == 0)
        {
            primaryStat = tracker;
        } else
        {
            secondaryStat = tracker;
        }
    }
    public final SampleTracker getStat(byte slot)
    {
        SampleTracker tracker = slot != 0 ? secondaryStat : primaryStat;
        // An empty slot yields a fresh tracker on each call, and it is never stored, so changes
        // made to it are not kept.
        if(tracker == null)
            tracker = GameUtil.createTracker();
        return tracker;
    }
    public final int countStats()
    {
        int count = 0;
        // Counts only non-null slots, so the result is 0, 1 or 2.
        if(primaryStat != null)
            count++;
        if(secondaryStat != null)
            count++;
        return count;
    }
    
    public final void setupStage(SampleTracker first, SampleTracker second, int index, int size)
    {
        setStat((byte)0, first);
        setStat((byte)1, second);
        stageIndex = index;
        stageSize = size;
        // limit becomes 1023.
        limit = boolToShort(true);
        state = 1;
        setFlag((byte)0, false);
        setFlag((byte)1, false);
    }
    public final void setFlag(byte index, boolean value)
    {
        // index must be 0 or 1; anything else throws ArrayIndexOutOfBoundsException.
        flags[index] = value;
    }
    public final void setCounter(byte index, int value)
    {
        counters[index] = value;
    }
    public final int getCounter(byte index)
    {
        return counters[index];
    }
    public final void setTable(int index, int table[][])
    {
        // Copies the first 10 row references of table into tables[index], so table needs at least 10 rows.
        // The rows themselves are shared, not copied.
        System.arraycopy(table, 0, tables[index], 0, tables[index].length);
    }
    public final int[][] getTable(int index)
    {
        return tables[index];
    }
    private static short boolToShort(boolean flag)
    {
        // Maps true to 1023 and false to 0.
        return (short)(flag ? 1023 : 0);
    }
    public final void setSound(boolean on)
    {
        // The encoding is inverted: on stores 0 and off stores 1.
        soundMode = (byte)(on ? 0 : 1);
        sound.setEnabled(on);
    }
    
    //사운드를 키고 끄는 로직인거 같다..
    public final void toggleSound()
    {
        // XOR with 1 flips 0 and 1. For example, 0 becomes 1, which disables and stops the sound.
        soundMode = (byte)(0x1 ^ soundMode);
        sound.setEnabled(soundMode == 0);
        if(soundMode == 0)
            sound.playSound();
        else
            sound.stopSound();
    }
    
    
    public static GameManager instance = null;
    private IntroScene introScene;
    private TitleScreen titleScreen;
    private GameScene gameScene;
    private Controller scoreScene;
    private StatsScreen statsScreen;
    private LevelSelectScene levelSelectScene;
    private OptionsScreen optionsScreen;
    public HelpScreen helpScreen;
    private PauseScene pauseScene;
    public SoundEffect sound;
    public byte soundMode;
    private StateMachine stateMachine;
    public GameAssets images;
    public GfxContext renderer;
    public FontManager textStyles;
    public Random random;
    private Hashtable sceneTable;
    public int currentMode;
    public int pendingDestinationScene;
    public int stageIndex;
    public int stageSize;
    public short limit;
    public byte state;
    private boolean flags[];
    private int counters[];
    private int tables[][][];
    public SampleTracker primaryStat;
    public SampleTracker secondaryStat;
    public SampleTracker fallbackStat;
    public byte levelIndex;
}
