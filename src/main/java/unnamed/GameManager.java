package unnamed;

import java.util.Hashtable;
import java.util.Random;

public final class GameManager
{
	/*
	 * 씬, 리소스, 사운드, 게임 상태를 한곳에서 관리하는 싱글톤 클래스.
	 */
    private GameManager() {
        soundMode = 0;
        currentMode = 0;
        primaryStat = null;
        secondaryStat = null;
        fallbackStat = null;
        flags = new boolean[2];
        counters = new int[2];
        // Two tables, each 10 rows of 3 ints.
        tables = new int[2][10][3];
    }

    
    //싱글톤 인스턴스를 돌려준다.
    public static GameManager getInstance()
    {
        // Created on the first call. There is no locking.
        if(instance == null)
            instance = new GameManager();
        return instance;
    }
    
    /*
     * 각종 초기화 작업을 수행할 메소드
     */
    public final void initialize(int i, int h)
    {
        stateMachine = new StateMachine();
        images = new GameAssets();
        renderer = new GfxContext();
        textStyles = FontManager.getInstance();
        random = new Random();
        sound = new SoundEffect();
        sceneTable = new Hashtable();
        fallbackStat = GameUtil.createState();
        // The renderer is sized before any scene is built.
        renderer.setSize(i, h);
        registerScenes();
        textStyles.setStyle(0, "font", 0);
        textStyles.setStyle(1, "font", 0xffffff);
    }
    
    public final boolean isSceneReady()
    {
        return stateMachine.isReady();
    }
    public final Scene getCurrentScene()
    {
        return getScene(stateMachine.getCurrentId());
    }
    public final void setState(int i)
    {
        stateMachine.state = i;
    }
    public final void setMode(int i, int j)
    {
        stateMachine.setMode(i, j);
    }
    public final void resetState()
    {
        stateMachine.state = 3;
    }
    public final void ensureState()
    {
        if(!stateMachine.isDone())
            resetState();
    }
    
    //아래는 한가지 씬 마다 대응시켜 놓은 함수
    private void registerScenes()
    {
        introScene = new IntroScene();
        optionsScene = new TitleScreen();
        gameScene = new GameScene();
        scoreScene = new Controller();
        creditsScene = new StatsScreen();
        // The arguments are scene id, group, then scene. Group 0 can be entered in any mode (see
        // MainCanvas.canEnter).
        registerScene(1, 0, introScene);
        registerScene(2, 2, optionsScene);
        registerScene(3, 4, gameScene);
        registerScene(4, 8, scoreScene);
        registerScene(5, 0, creditsScene);
    }
    
    //추가 씬들을 등록한다.
    public final void registerSceneExtras()
    {
        levelSelectScene = new LevelSelectScene();
        resultScene = new OptionsScreen();
        playScene = new ListScreen();
        pauseScene = new PauseScene();
        registerScene(10, 4, levelSelectScene);
        registerScene(110, 4, resultScene);
        registerScene(11, 4, playScene);
        registerScene(12, 4, pauseScene);
    }
    
    //씬 초기화시 사용
    private void registerScene(int i, int j, Scene scene)
    {
        scene.sceneId = i;
        scene.group = j;
        // Keyed by the boxed id, so registering the same id again replaces the earlier scene.
        sceneTable.put(new Integer(i), scene);
    }
    
    //씬 가져 오기
    public final Scene getScene(int i)
    {
        return (Scene)sceneTable.get(new Integer(i));
    }
    
    public final void setStat(byte byte0, SampleTracker samplestate)
    {
        if(byte0 == 0)
        {
            primaryStat = samplestate;
        } else
        {
            secondaryStat = samplestate;
        }
    }
    public final SampleTracker getStat(byte byte0)
    {
        // 0 selects primaryStat and any other value selects secondaryStat. When the slot is null,
        // a fresh state is returned but not stored.
        SampleTracker samplestate = byte0 != 0 ? secondaryStat : primaryStat;
        if(samplestate == null)
            samplestate = GameUtil.createState();
        return samplestate;
    }
    public final int countStats()
    {
        int i = 0;
        if(primaryStat != null)
            i++;
        if(secondaryStat != null)
            i++;
        return i;
    }
    
    public final void setupStage(SampleTracker samplestate, SampleTracker samplestate1, int i, int j)
    {
        setStat((byte)0, samplestate);
        setStat((byte)1, samplestate1);
        stageIndex = i;
        stageSize = j;
        // Sets limit to 1023.
        limit = boolToShort(true);
        state = 1;
        setFlag((byte)0, false);
        setFlag((byte)1, false);
    }
    public final void setFlag(byte byte0, boolean flag)
    {
        // The index must be 0 or 1, since flags and counters hold two entries.
        flags[byte0] = flag;
    }
    public final void setCounter(byte byte0, int i)
    {
        counters[byte0] = i;
    }
    public final int getCounter(byte byte0)
    {
        return counters[byte0];
    }
    public final void setTable(int i, int ai[][])
    {
        // Copies the first 10 row references of ai into tables[i], so ai needs at least 10 rows.
        // The rows themselves are shared, not copied.
        System.arraycopy(ai, 0, tables[i], 0, tables[i].length);
    }
    public final int[][] getTable(int i)
    {
        return tables[i];
    }
    private static short boolToShort(boolean flag)
    {
        return (short)(flag ? 1023 : 0);
    }
    public final void setSound(boolean flag)
    {
        // soundMode 0 means sound on, and 1 means off.
        soundMode = (byte)(flag ? 0 : 1);
        sound.setEnabled(flag);
    }
    
    //사운드를 키고 끄는 로직인거 같다..
    public final void toggleSound()
    {
        // XOR with 1 flips soundMode between 0 and 1.
        soundMode = (byte)(0x1 ^ soundMode);
        sound.setEnabled(soundMode == 0);
        if(soundMode == 0)
            sound.playSound();
        else
            sound.stopSound();
    }
    
    
    public static GameManager instance = null;
    private IntroScene introScene;
    private TitleScreen optionsScene;
    private GameScene gameScene;
    private Controller scoreScene;
    private StatsScreen creditsScene;
    private LevelSelectScene levelSelectScene;
    private OptionsScreen resultScene;
    public ListScreen playScene;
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
