/*
 * Holds the game's shared state in one lazily created instance: scene stack, viewport, images,
 * sound, fonts, screens by id, two player slots, menu panels, challenge progress, match settings,
 * results and options. After getInstance, init must run before anything touching sceneStack,
 * viewport, screens or soundPlayer, because the constructor builds none of them. registerMenus is
 * a separate later step, and menu screen ids give null from getScreen until it runs. Scene moves
 * go through sceneStack, and a failed pop pushes scene 3, the menu root. Mission progress and
 * options are stored as named byte records through GameUtil, with the mission record keyed by
 * currentPanel.
 */
package common;

import java.util.Hashtable;
import java.util.Random;

import base.App;
import base.Screen;
import menu.Tournament;
import menu.NamePool;
import menu.PlayerSlot;
import external.sound.SoundEffects;

/**
* 전체 게임 정보를 관리한다.
* 
*/
public final class GameManager {
	//------------------------------------------------------------------------
	// MEMBER FIELDS
	//------------------------------------------------------------------------
	/** static field : instance */
	public static GameManager instance = null;
	
	//------------------------------------------------------------------------
	// 게임 관련 주요 Object
	//------------------------------------------------------------------------		
	public SceneStack sceneStack;
	private GameImages stage;
	private ScreenPainter viewport;
	
	//------------------------------------------------------------------------
	// 사운드 관련
	//------------------------------------------------------------------------
	private kr.co.dranevel.me.util.FontManager fontManager;
	public SoundEffects soundPlayer;
	public external.soundbanks.SoundBank soundBank;
	
	//------------------------------------------------------------------------
	// InGame 관련
	//------------------------------------------------------------------------	
	private int selectedIndex;
	private int lastIndex;
	public PlayerProfile primarySlot;
	public PlayerProfile secondarySlot;
	public PlayerProfile defaultSlot;	

	//------------------------------------------------------------------------
	// Menu 관련
	//------------------------------------------------------------------------
	public PlayerSlot[] menuPanels = new PlayerSlot[3];
	public NamePool namePool = new NamePool();
	/**
	 * Index into menuPanels and the suffix of the mission record name; only saveCurrentPanel
	 * checks its range.
	 */
	private byte currentPanel = 0;
	
	public String[] levelCodes = {"10F","11F","12F","13F","14F","15F","16F"};
	/**
	 * Null until loadMission allocates its 12 entries; saveMission reads it, so a save before any
	 * load has no array to read.
	 */
	public int[] challengeOpen;
	public int selectedChallenge;
	public int highestChallenge;
	/**
	 * A one-shot value: setPendingValue raises the flag and takePendingValue lowers it.
	 */
	private boolean hasPendingValue;
	private int pendingValue;
	private int pendingParam;
	private byte pendingType;
	private int playersMenuMode; 
	private int playersMenuState; 
	
	private int matchMode; 
	private boolean matchFlag;  
	private int frameCount; 
	/**
	 * Ten low bits, one per pin, as built by toMaskBit, buildMask and withMaskBit.
	 */
	private short pinMask; 
	private byte winRule; 
	private int targetScore; 
	
	/**
	 * Indexed by player slot, 0 or 1, like results and rollTables.
	 */
	private boolean[] won = new boolean[2]; 
	private int[] results= new int[2]; 
	/**
	 * Per player, 10 rows of 3 ints each, filled by setRollTable.
	 */
	private int[][][] rollTables = new int[2][10][3]; 
	
	// Application Flags
	public byte soundState = 1;			//사운드 설정	
	public byte hintState = 0;		//其他 설정
	
	//------ Screen -------
	public Tournament tournament;
	public Dialog dialog;

	/**
	 * Keys are boxed Integer ids, because a Hashtable holds objects only.
	 */
	private Hashtable screens;
	// ---- 정전관련 추가 ----
	public byte turnCount;

	/**
	 * While true, getResult reports 0 for both players.
	 */
	public static boolean cheatMode;
	
	/**
	 * One generator shared by every caller; reseedRandom reseeds it from the clock.
	 */
	private static Random random = new Random();
	private static boolean randomEnabled = true;
	//------------------------------------------------------------------------
	// CONSTRUCTOR
	//------------------------------------------------------------------------
	private GameManager() {
		// Only clears slots and counters; calling a method that uses sceneStack, viewport or
		// soundPlayer before init throws a NullPointerException.
		selectedIndex = 0;
		primarySlot = null;
		secondarySlot = null;
		defaultSlot = null;
		turnCount = 0;
	}
	
	//------------------------------------------------------------------------
	// PUBLIC METHODS
	//------------------------------------------------------------------------
	public static GameManager getInstance() {
		if (instance == null)
			instance = new GameManager();
		
		return instance;
	}	
	
	public final void init(int screenWidth, int screenHeight) {
		// Every object used by registerBaseScreens and loadOptions is built first, because both
		// read viewport, screens and soundPlayer.
		sceneStack = new SceneStack();
		stage = new GameImages();
		viewport = new ScreenPainter();
		
		soundPlayer = new SoundEffects();
		soundBank = new external.soundbanks.SoundBank();
		soundPlayer.setSoundBanks(soundBank);
		
		fontManager = kr.co.dranevel.me.util.FontManager.getInstance();		
		screens = new Hashtable();
		tournament = new Tournament();
		dialog = new Dialog();
		
		// Sizes the viewport before any screen is registered; registerBaseScreens may resize it
		// again on wide screens.
		viewport.setSize(screenWidth, screenHeight);
		registerBaseScreens();
		
		fontManager.addFont(0, "font1", 0xFFFFFF, 0x818181);
		fontManager.addFont(1, "font2",	0xFFFFFF, 0);
		fontManager.addFont(6, "font2", 0xFFFFFF, 0x818181);
		fontManager.addFont(2, "font2-1", 0);
		fontManager.addFont(3, "font2-1", 0xFFFFFF);
		fontManager.addFont(4, "font2-1", 0x818181);
		fontManager.addFont(5, "font3", 0);
		fontManager.addFont(7, "font3", 0xFFFFFF);
		
		//환경설정값 읽기
		loadOptions();
		hasPendingValue = false;
	}
	
	/**
	 * 디버그 버젼 체크
	 */
	public static boolean isDebugBuild() {
		// The DEBUG_ON application property turns debug on only when it is exactly "on", case
		// included; absent or any other text means off.
		String flag = App.getMidlet().getAppProperty("DEBUG_ON");
		
		if( flag == null ) {
			return false;
		}
		
		return flag.equals("on");
	}	
	
	public final GameImages getStage() { return stage; }
	public final ScreenPainter getViewport() { return viewport; }
	public final kr.co.dranevel.me.util.FontManager getFontManager() { return fontManager; }
	
	public static int nextPositiveRandom() { 
		// Math.abs of Integer.MIN_VALUE is still negative, so the sign bit is masked off and that
		// draw gives 0. With random disabled both methods always return 0.
		return randomEnabled ? Math.abs(random.nextInt()) & Integer.MAX_VALUE : 0; 
	}
	
	/**
	 * Unlike nextPositiveRandom, this can be negative.
	 */
	public static int nextRandom() { 
		return randomEnabled ? random.nextInt() : 0; 
	}
	
	public static void reseedRandom() { random.setSeed(System.currentTimeMillis()); }
	public static void setRandomEnabled(boolean state) { randomEnabled = state; }
	public static boolean isRandomEnabled() { return randomEnabled; }
	
	/* SCENE MANAGER 관련 Method */
	public final boolean hasSceneChanged() { return sceneStack.hasChanged(); }
	
	public final Screen getCurrentScreen() {
		// Gives null when the current scene id has no registered screen.
		return this.getScreen(sceneStack.current());
	}
	
	public final void pushScene(int scene) {
		sceneStack.push(scene);
	}
	
	public final void pushScenes(int first, int second) {
		sceneStack.push(first, second);
	}
	
	private void pushMenuRoot() {
		// Scene 3 is the MenuRoot registered in registerBaseScreens.
		sceneStack.push(3);
	}	
	
	/**
	 * When sceneStack.pop returns false, the menu root is pushed instead.
	 */
	public final void popScene() { if(!sceneStack.pop()) pushMenuRoot(); }
	/**
	 * Same fallback as popScene: if the target scene is not found, scene 3 is pushed instead.
	 */
	public final void popToScene(int id) { if(!sceneStack.popTo(id)) pushMenuRoot(); }
	 
	/**
	 * When the scene below is 5, the stats screen, two scenes are popped, otherwise one; each pop
	 * keeps the scene-3 fallback.
	 */
	public final void popPastResults() { 
		if(sceneStack.previous() == 5) {
			popScene();
		}		
		popScene();
	}
	
	/* Menu Register 관련 Method */
	private void registerBaseScreens() {
		// Each screen gets an id, which is the key for getScreen and the scene stack, and a group
		// value; base screens use 0, 2, 4, 8 and 16, and every menu shares group 4 with the menu
		// root.
		registerScreen(1, 0, new base.LoaderScreen()); 
		
		registerScreen(2, 2, new base.LanguageScreen());
		registerScreen(3, 4, new base.MenuRoot());
		
		// Only on screens at least 240 wide, the match screen is created while the viewport is
		// 32 pixels shorter, and the full height is set back afterwards. The order around its
		// construction matters if it reads the viewport size when built.
		if(App.instance.screenWidth >= 240)
			viewport.setSize(App.instance.screenWidth, GameUtil.screenHeight-32);
		registerScreen(4, 8, new base.BowlingGame());
		
		if(App.instance.screenWidth >= 240)
			viewport.setSize(App.instance.screenWidth, GameUtil.screenHeight);
		
		registerScreen(5, 16, new base.StatsScreen());
	}
	
	public final void registerMenus() {
		// The quick game's player when slot 0 holds none; made here, as its name is a string of
		// the language now loaded.
		defaultSlot = GameUtil.createRandomPlayer();
		registerScreen(10, 4, new menu.MainMenu());
		registerScreen(11, 4, new menu.QuitMenu());
		registerScreen(13, 4, new menu.SettingsMenu());
		registerScreen(14, 4, new menu.HelpScreen());
		registerScreen(100, 4, new menu.ChallengeMenu());
		registerScreen(102, 4, new menu.FormationMenu());
		registerScreen(103, 4, new menu.TierMenu());
		registerScreen(104, 4, new menu.BracketMenu());
		registerScreen(105, 4, new menu.PlayerMenu());
		registerScreen(110, 4, new menu.PlayersMenu());
		registerScreen(111, 4, new menu.NewPlayerMenu());
		registerScreen(112, 4, new menu.TwoPlayerSetup());
	} 
	
	private void registerScreen(int id, int group, Screen screen) {
		screen.setId(id);
		screen.setGroup(group);
		// put replaces any screen already under that id, so running registerMenus again swaps in
		// new menu instances and a new defaultSlot.
		screens.put(new Integer(id), screen);
	}

	public final Screen getScreen(int id) {
		// Null for an id that was never registered.
		return ((Screen) screens.get(new Integer(id)));
	}
	
	/* InGame 관련 Method */
	public final void setSlot( byte position, PlayerProfile state )
	{
		// A null player is ignored, so the slot keeps its previous player; setPlayers with a null
		// enemy therefore keeps the old second player.
		if ( state != null )
		{
			if ( position == 0 )
				primarySlot = state;
			else 
				secondarySlot = state;
		}
	}
	
	public final void setSlotWithState( byte position, PlayerProfile state, byte slotState )
	{
		// Position 0 is the primary slot and any other value the secondary; state must be non-null
		// because its state field is written.
		if ( position == 0 )
		{
			primarySlot = state;
			primarySlot.state = slotState;
		}
		else
		{
			secondarySlot = state;
			secondarySlot.state = slotState;
		}
	}
	
	public final PlayerProfile getSlot( byte position ) {
		// An empty slot falls back to defaultSlot and stores it with state 0, so countSlots counts
		// it afterwards; both slots can end up sharing the one defaultSlot object. defaultSlot
		// must already exist from registerMenus.
		PlayerProfile state = ( position == 0 ) ? primarySlot : secondarySlot;
		
		if ( state == null )
		{
			state = defaultSlot;
			setSlotWithState( position, state, (byte) 0 );
		}
		return state;
	}

	public final int countSlots() {
		int count = 0;

		if ( primarySlot != null ) count++;
		if ( secondarySlot != null ) count++;
		return count;
	}

	public final void saveCurrentPanel() {
		// The entry at currentPanel must already be set, since save is called on it.
		if ((currentPanel >= 0) && (currentPanel < menuPanels.length))
			menuPanels[currentPanel].save();
	}

	/* Menu 관련 Method */
	public final void setCurrentPanel(byte panelIdx) {
		currentPanel = panelIdx;
	}
	public final int panelCount() { return menuPanels.length; }
	
	/**
	 * No range check here, unlike saveCurrentPanel.
	 */
	public final PlayerSlot currentPanelRef() { return menuPanels[currentPanel]; }
	public final PlayerSlot getPanel(int panelIndex) { return menuPanels[panelIndex]; }
	public final PlayerProfile getPanelSlot(int panelIndex) { return menuPanels[panelIndex].player; }

	public final void setSelectedIndex(int index) { selectedIndex = index; }
	public final int getSelectedIndex() { return selectedIndex; }
	
	public final void setLastIndex(int index) { lastIndex = index; }
	public final int getLastIndex() { return lastIndex; }	
	
	public final boolean hasPending() { return hasPendingValue; }

	/* Menu 관련 Method */
	public final void setPendingValue(int i) {
		hasPendingValue = true;
		pendingValue = i;
	}

	/**
	 * Returns the last stored value even when nothing is pending; callers check hasPending first.
	 */
	public final int takePendingValue() {
		hasPendingValue = false;
		return pendingValue;
	}

	public final void setPlayersMenuState(int mode, int state) {
		playersMenuMode = mode;
		this.playersMenuState = state;
	}

	public final int getPlayersMenuMode() { return playersMenuMode; }
	public final int getPlayersMenuState() { return playersMenuState; }

	public final void setPending(byte type, int param) {
		pendingType = type;
		pendingParam = param;
	}
	/**
	 * -1 is the parameter that marks the type as having none.
	 */
	public final void clearPending(byte type) { setPending(type, -1); }

	public final byte getPendingType() { return pendingType; }		
	public final int getPendingParam() { return pendingParam; }

	public final void saveMission() {
		// 14 bytes: 12 open flags plus selectedChallenge and highestChallenge. challengeOpen must
		// have 12 entries or the record overflows or is short. Each value is cut to one byte, so 200 is read back as
		// -56.
		byte[] record = new byte[14];
		int offset = 0;
		
		for (int i = 0; i < challengeOpen.length; i++) {
			record[offset++] = (byte)challengeOpen[i];
		}
		
		record[offset++] = (byte)selectedChallenge;
		record[offset] = (byte)highestChallenge;
		// For panel 1 the record is named "mission1", so each panel keeps its own progress.
		GameUtil.saveRecord("mission"+currentPanel, record, record.length);
	}

	public final void loadMission() {
		// A fresh 12-entry array is made each time, so no flags carry over from another panel.
		byte[] data = GameUtil.loadRecord("mission"+currentPanel, 14);
		challengeOpen = new int[12];
		if(data != null) {
			int offset = 0;
			for (int i = 0; i < challengeOpen.length; i++) {
				challengeOpen[i] = data[offset++];
			}
			selectedChallenge = data[offset++];
			highestChallenge = data[offset];
		}else {
			// With no saved record, only challenge 0 is open and both indexes start at 0.
			challengeOpen[0] = 1;
			selectedChallenge = 0;
			highestChallenge = 0;
		}
	} 
	
	/**
	 * turnCount is a byte, so after 127 it wraps to -128.
	 */
	public final void incrementTurn() { turnCount++; }
	
	public final void setPlayers(PlayerProfile ally, PlayerProfile enemy, int matchMode, boolean flag, int frames) {
		// toMaskBit(true) sets all ten low bits (0x3FF); winRule defaults to 1 and targetScore to 0.
		setPlayers(ally, enemy, matchMode, flag, frames, toMaskBit(true)); 
	}
	
	private void setPlayers(PlayerProfile ally, PlayerProfile enemy, int matchMode, boolean flag, int frames, short pinMask) {
		setPlayers(ally, enemy, matchMode, flag, frames, pinMask, (byte) 1, 0);
	}
				
	public final void setPlayers(PlayerProfile ally, PlayerProfile enemy, int matchMode, boolean flag, int frames, short pinMask, byte winRule) { 
		setPlayers(ally, enemy, matchMode, flag, frames, pinMask, winRule, 0); 
	}
	
	/**
	 * Settings are replaced and wins cleared; results and roll tables keep their earlier values
	 * until set again.
	 */
	public final void setPlayers(PlayerProfile ally, PlayerProfile enemy, int matchMode, boolean flag, int frames, short pinMask, byte winRule, int targetScore) {
		setSlot((byte) 0, ally);
		setSlot((byte) 1, enemy);

		this.matchMode = matchMode;
		matchFlag = flag;
		frameCount = frames;
		this.pinMask = pinMask;
		this.winRule = winRule;
		this.targetScore = targetScore;

		// Setting up a new match clears both players' wins.
		setWon((byte) 0, false);
		setWon((byte) 1, false);
	}

	public final int getMatchMode() { return matchMode; }
	public final boolean isMatchFlag() { return matchFlag; }
	public final int getFrameCount() { return frameCount; }
	public final short getPinMask() { return pinMask; }
	
	public final void setWon(byte idx, boolean flag) { won[idx] = flag; }
	public final byte getWinRule() { return winRule;  }
	public final int getTargetScore() { return targetScore;  }

	public final boolean hasWon(byte idx) { return won[idx]; }
	public final void setResult(byte idx, int value) { results[idx] = value;  }
	/**
	 * With cheatMode on, the stored result is hidden, not cleared.
	 */
	public final int getResult(byte idx) { return cheatMode ? 0 : results[idx]; }
	public final void setRollTable(int idx, int[][] values) {
		// arraycopy copies the row references, so later changes to the caller's rows show here.
		// values needs at least 10 rows.
		System.arraycopy(values, 0, rollTables[idx], 0, rollTables[idx].length);
	}

	public final int[][] getRollTable(int idx) { return rollTables[idx]; }

	public static short toMaskBit(boolean state) { return (short)( state ? 0x3FF : 0 ); }

	/**
	 * Only entries equal to 1 set a bit; for example {1,0,1} gives bits 0 and 2, a mask of 5.
	 */
	public final short buildMask(int[] values)
	{
		short mask = toMaskBit(false);
		for (int i = 0; i < values.length; i++)
			if (values[i] == 1) mask = (short) (mask | 1 << i);

		return mask;
	}
	
	/**
	 * For example, mask 0x3FF with pin 3 turned off becomes 0x3FB.
	 */
	public static short withMaskBit(short mask, int pin, boolean state) {
		if (state) {
			// pin counts from 1: pin 1 controls bit 0 and pin 10 controls bit 9.
			mask = (short)(mask | 1 << (pin - 1));
		} else {
			mask = (short)(mask & ~(1 << (pin - 1)));
		}

		return mask;
	}
	
	/**
	 * 0 means on and 1 means off, for both sound and hints.
	 */
	public final boolean isSoundOn() { return ( soundState == 0 ) ? true : false; }
	
	public final void setSoundOn(boolean state)
	{
		// The stored byte is inverted: true stores 0.
		soundState = (byte) (state ? 0 : 1);
		soundPlayer.setEnabled(state);
	}
	
	public final boolean isHintOn() { return ( hintState == 0 ) ? true : false; }
	
	public final void toggleSound()
	{
		// XOR flips 0 and 1, and the player is then enabled when the result is 0.
		soundState ^= 1; 
		soundPlayer.setEnabled(soundState == 0);
	}

	//환경설정 저장
	public final void saveOptions()
	{
		// Only hintState is written, into the first of three bytes; soundState is not part of the
		// record.
		byte[] data = new byte[3];
	
		data[0] = hintState;
		GameUtil.saveRecord("option", data, data.length);
	}
	
	//환경설정 로드
	public final void loadOptions()
	{
		byte[] data;
	
		// When a record exists, only hintState is read and soundState keeps its current value, 1
		// unless set earlier.
		if ( (data = GameUtil.loadRecord("option", 3) ) != null )
		{
			hintState = data[0];
		}
		else
		{
			resetOptions();
		}
		
		// Runs on both paths, so the player always matches soundState after loading.
		soundPlayer.setEnabled(soundState == 0);
	}
	
//framework 내부 option초기화 
	private void resetOptions()
	{
		// Defaults: sound off (1) and hints on (0).
		soundState = 1;
		hintState = 0;
	}
}
