/*
 * Central singleton that holds the game's shared state and connects its subsystems. getInstance
 * creates the one object on first use, and init must then run once to build the scene stack,
 * painter, sound manager, font manager and scene table before scenes, options or sound are used.
 * createMenu adds the menu scenes to the same table later. Navigation pushes and pops integer
 * scene ids on the SceneStack and resolves them through getScene, pushing scene 3 whenever pop or
 * popTo returns false. The object also carries values passed between scenes: player slots, a
 * one-shot result, a command with its parameter, transition settings, per-stage progress saved per
 * menu index, and the sound and vibration options.
 */
package common;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

import base.BonusScene;
import base.Display2;
import base.GameScene;
import base.PauseScene;
import base.ResultScene;
import base.TitleScene;
import external.sound.SoundManager;
import menu.ChoiceMenu;
import menu.CreditsMenu;
import menu.ExitMenu;
import menu.HelpMenu;
import menu.LevelSelectMenu;
import menu.MainMenu;
import menu.MenuItem;
import menu.MenuManager;
import menu.NewPlayerMenu;
import menu.MissionSelectMenu;
import menu.RankMenu;
import menu.SettingsMenu;
import menu.BracketMenu;
import menu.SlotMenu;
import menu.StartMenu;

public final class GameCore {

	public static GameCore instance = null;
	
	public SceneStack sceneStack;
	
	private ImageBank stage;

	private ScreenPainter worldMap;
	
	private kr.co.dranevel.me.util.FontManager fontManager;

	public SoundManager soundManager;

	public external.soundbanks.SoundBank soundBanks;

	/**
	 * Plain values that scenes set and read; GameCore itself never interprets selectedId or
	 * prevId.
	 */
	private int selectedId = 0;
	private int prevId;

	/**
	 * setSlot fills these two slots and getSlot reads them; defaultSlot is what getSlot copies
	 * into an empty slot, and this class only ever sets it to null.
	 */
	public PlayerProfile firstSlot;
	public PlayerProfile secondSlot;
	public PlayerProfile defaultSlot;

	/**
	 * Three menu entries; menuIndex picks the current one and is also the suffix of the record
	 * names used by saveMission and loadMission.
	 */
	public MenuItem[] menus = new MenuItem[3];

	private byte menuIndex = 0;

	public String[] stageCodes = {
		"10F", "11F", "12F", "13F", "14F",
		"15F", "16F"
	};
	
	/**
	 * Per-stage values stored as one byte each; loadMission allocates this array, so it must run
	 * before saveMission.
	 */
	public int[] stageClear;

	public int coin;

	public int star;

	private int commandParam;

	private byte commandId;

	private int cursorX,cursorY;
	
	/**
	 * startTransitionFull stores these settings, and they are only read back through getters.
	 */
	private int fadeInTime;

	private boolean loop;

	private int volume;
	
	private short flagBit;

	private byte mode;

	private int delay;
	
	/**
	 * Indexed by channel 0 or 1; any other channel number throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] channelEnable = new boolean[2];
 	
	private int[] channelVolume = new int[2];
	
	/**
	 * Two sets of ten rows of three ints; setSequence stores row references into one set.
	 */
	private int[][][] sequenceSet = new int[2][10][3];

	/**
	 * For both sound and vibration, 0 means on and 1 means off, as isSoundOn and isVibeOn read
	 * them, so sound starts off and vibration starts on.
	 */
	public byte sound = 1;
	
	public byte vibration = 0;

	public MenuManager menuManager;

	public Profile profile;

	/**
	 * Maps Integer scene keys to the SceneNode objects added by registerScene.
	 */
	private Hashtable hashtable;
	
	private static Random rand = new Random();
	
    /**
     * When false, both random getters return 0 instead of drawing a number.
     */
    private static boolean randomFlag = true;
	
	public static GameCore getInstance() {
		if( instance == null ) {
			instance = new GameCore();
			return instance;
		}

		return instance;
	}

	private GameCore() {
		selectedId = 0;
		firstSlot = null;
		secondSlot = null;
		defaultSlot = null;
		retryCount = 0;
	}

	/**
	 * Order matters here. The scene table must exist before registerBaseScenes adds to it, the
	 * painter must be sized before registerBaseScenes resizes it, and the sound manager must exist
	 * before loadOptions switches it on or off.
	 */
	public final void init(int frameWidth, int frameHeight) {
		
		sceneStack = new SceneStack();
		stage = new ImageBank();
		worldMap = new ScreenPainter();

		soundManager = new SoundManager();
		soundBanks = new external.soundbanks.SoundBank();
		soundManager.setSoundBanks(soundBanks);

        fontManager = kr.co.dranevel.me.util.FontManager.getInstance();

		hashtable = new Hashtable();

		menuManager = new MenuManager();
				
		profile = new Profile();

		worldMap.setSize(frameWidth, frameHeight);
		

		registerBaseScenes();

        // Each font file is loaded under two ids that differ only in the third argument.
        fontManager.loadFont(2, "font2-1", 0);
        fontManager.loadFont(3, "font2-1", 16777215);
        fontManager.loadFont(5, "font3", 0);
        fontManager.loadFont(7, "font3", 16777215);

		loadOptions();

		// Clears any pending result so the first isResultSet check reads false.
		isResultSet = false;
	}


	/**
	 * Reads the DEBUG_ON application property; only the exact lowercase value on turns debug on,
	 * and a missing property counts as off.
	 */
	public static boolean isDebugOn()
	{
		boolean isDebug = false;

		String debugFlag = ((MIDlet)Display2.getMidlet()).getAppProperty("DEBUG_ON");

		if( debugFlag == null )
		{
			isDebug = false;
		}
		else
		{
			isDebug = debugFlag.equals("on") ? true : false;
		}

		return isDebug;
	}

	public final ImageBank getStage() {
		return stage;
	}

	public final ScreenPainter getWorldMap() {
		return worldMap;
	}

	public final kr.co.dranevel.me.util.FontManager getFontManager() {
		return fontManager;
	}

	/**
	 * Negative values are negated and masked with the sign bit, so -5 becomes 5, and
	 * Integer.MIN_VALUE, whose negation overflows back to itself, becomes 0. The result always
	 * lies between 0 and Integer.MAX_VALUE.
	 */
	public static int nextPositiveRandom() {
		if( randomFlag ) {
			int ret = rand.nextInt();
			if( ret < 0 )
				ret = -ret & Integer.MAX_VALUE; 
	
			return ret;
		}

		return 0;
	} 

	public static int nextRandom() {
		if( randomFlag )
			return rand.nextInt();
		
		return 0;
	}

	public static void reseedRandom() {
		rand.setSeed(System.currentTimeMillis());
	}
	
	public static void setRandomEnabled(boolean enabled) {
		randomFlag = enabled;
	}

	public static boolean isRandomEnabled() {
		return randomFlag;
	}
	
	public final boolean isTopClear() {
		return sceneStack.isEmpty(); 
	}

	/**
	 * Returns the scene registered under the id on top of the stack, or null if that id was never
	 * registered.
	 */
	public final kr.co.dranevel.me.framework.SceneNode isGetTopNode() {
		return getScene(sceneStack.peek());
	}

	public final void goToNode(int stageId) {
		sceneStack.push(stageId);
	}
	
	public final void levelJump(int stageId, int levelId) {
		sceneStack.jumpTo(stageId, levelId);
	}

	/**
	 * Pushes key 3, the GameScene, as the fallback when a pop fails.
	 */
	private void clearAndCreateNode() {
		sceneStack.push(3);
	}

	public final void createNodeWhenEmpty() {
		if( !sceneStack.pop() ) {
			clearAndCreateNode();
		}
	}

	public final void createNodeWhenDiff(int stageId) {
		if( !sceneStack.popTo(stageId) ) {
			clearAndCreateNode();
		}
	}

	/**
	 * When getLastId returns 5, the ResultScene key, two pops run instead of one, and each failing
	 * pop pushes scene 3.
	 */
	public final void updateScene() {

		if (sceneStack.getLastId() == 5)
			createNodeWhenEmpty();

		createNodeWhenEmpty();
	}

	/**
	 * Keys 1 to 5 get the flags 0, 2, 4, 8 and 16, so keys 2 to 5 each own one distinct bit.
	 */
	private void registerBaseScenes() {
		registerScene(1, 0, new TitleScene());
		registerScene(2, 2, new PauseScene());
		registerScene(3, 4, new GameScene());
		// wide screens get a shorter painting area while the bonus scene is built
		if (((kr.co.dranevel.me.framework.GameCanvas)Display2.canvas).screenWidth >= 240) {
			worldMap.setSize(((kr.co.dranevel.me.framework.GameCanvas)Display2.canvas).screenWidth, Layout.height - 32);
		}
		registerScene(4, 8, new BonusScene());
		if (((kr.co.dranevel.me.framework.GameCanvas)Display2.canvas).screenWidth >= 240) {
			// Sets the height back to Layout.height once BonusScene exists; narrower screens keep
			// the size from init throughout.
			worldMap.setSize(((kr.co.dranevel.me.framework.GameCanvas)Display2.canvas).screenWidth, Layout.height);
		}
		registerScene(5, 16, new ResultScene());
	}

	/**
	 * Every menu gets its own key and flags 4, the same value GameScene has. Hashtable.put
	 * replaces whatever is already stored under a key, so calling this again swaps in new menu
	 * objects.
	 */
	public final void createMenu() {
		registerScene(10, 4, new MainMenu());
		registerScene(11, 4, new SettingsMenu());
		registerScene(13, 4, new HelpMenu());
		registerScene(14, 4, new CreditsMenu());
		registerScene(100, 4, new StartMenu());
		registerScene(102, 4, new LevelSelectMenu());
		registerScene(103, 4, new BracketMenu());
		registerScene(104, 4, new ChoiceMenu());
		registerScene(105, 4, new MissionSelectMenu());
		registerScene(110, 4, new SlotMenu());
		registerScene(111, 4, new NewPlayerMenu());
		registerScene(112, 4, new ExitMenu());
		registerScene(113, 4, new RankMenu());
	}
	
	/**
	 * The key becomes both the scene's id and its table key, while the second argument goes to
	 * setFlags.
	 */
	private void registerScene(int key, int id, kr.co.dranevel.me.framework.SceneNode stage) { 
		stage.setId(key); 
		stage.setFlags(id); 
		hashtable.put(new Integer(key), stage);
	}

	/**
	 * Returns null for a key that was never registered.
	 */
	public final kr.co.dranevel.me.framework.SceneNode getScene(int id) {
		return (kr.co.dranevel.me.framework.SceneNode)hashtable.get(new Integer(id));
	}
	
	/**
	 * A non-null item goes to the first slot when slotNum is 0 and to the second for any other
	 * number. A null item clears only the second slot, and only when slotNum is 1; null with any
	 * other slotNum changes nothing.
	 */
	public final void setSlot(byte slotNum, PlayerProfile item) {
		if(item != null){
			if(slotNum == 0){			
					firstSlot = item;
			}
			else{
					secondSlot = item;
			}
		}
		
		if(item == null && slotNum == 1){
			secondSlot = item;
		}
	}
	
	/**
	 * Writes item.index, so item must not be null; slotNum 0 picks the first slot and any other
	 * value picks the second.
	 */
	public final void setSlotWithValue(byte slotNum, PlayerProfile item, byte index){
		 if(slotNum == 0){
			 firstSlot = item;
			 firstSlot.index = index;
			 return;
		 }
		 secondSlot = item;
		 secondSlot.index = index;
	}	
	
	/**
	 * An empty slot is filled from defaultSlot with index 0 and then returned, so later calls
	 * return that same object directly.
	 */
	public final PlayerProfile getSlot(byte slotNum) {

		PlayerProfile resultItem;
		if(slotNum == 0){
			resultItem = firstSlot;
		}
		else{
			resultItem = secondSlot;
		}
		
		if(resultItem == null){
			resultItem = defaultSlot;
			setSlotWithValue(slotNum, resultItem, (byte)0);
		}

		return resultItem;
	}
	
	public final int countSlots(){
		int count=0;
		if(firstSlot != null)
			count++;
		if(secondSlot !=null)
			count++;
		return count; 
	}

	/**
	 * Skips the update when menuIndex is outside 0 to 2. getCurrentMenu and getMenu index the
	 * array directly and throw instead.
	 */
	public final void updateCurrentMenu() {
		if( menuIndex >= 0 && menuIndex < menus.length )
			menus[menuIndex].update();
	} 
	
	public final void setMenuIndex(byte index){
		menuIndex = index;
	
	}
	
	public final int getMenuCount() {
		return menus.length;
	}
	
	public final MenuItem getCurrentMenu() {
		return menus[menuIndex];
	}

	public final MenuItem getMenu(int index) {
		return menus[index];
	}

	public final PlayerProfile getMenuSlot(int index) {
		return menus[index].item;
	}

	public final void setSelectedId(int id){
		selectedId = id;
	}
	
	public final int getSelectedId(){
		return selectedId;	
	}
	
	public final void setPrevId(int beforeVal){
		prevId = beforeVal;
	}
	
	public final int getPrevId(){
		return prevId;	
	}
		
	/**
	 * One-shot hand-off: setResult stores a value and raises the flag, and getResult returns it
	 * and lowers the flag. Checking isResultSet first tells a fresh result apart from a stale
	 * pendingResult.
	 */
	private boolean isResultSet;
	private int pendingResult;
	public final boolean isResultSet() {
		return isResultSet;
	}
	
	public final void setResult(int result) {
		
		isResultSet = true;
		pendingResult = result;
	}
	
	public final int getResult() {
		isResultSet = false;
		return pendingResult;
	}
	
	public final void setCursor(int x, int y) {
		cursorX = x;
		cursorY = y;
	}

	public final int getCursorX() {
		return cursorX;
			
	}

	public final int getCursorY() { 
		return cursorY;
	}
	
	public final void setCommand(byte command, int param) {
		commandId = command;
		commandParam = param;
	}

	public final void resetCommand( byte command ) {
		setCommand( command, -1 );
	}

	public final byte getCommandId() {
		return commandId; 
	}

	public final int getCommandParam() {
		return commandParam;
	}
 
	
	/**
	 * Packs stageClear, then coin, then star into 14 bytes under the record name mission plus
	 * menuIndex, for example mission1; the 12 entries from loadMission plus coin and star fill it
	 * exactly. The byte cast keeps only the low eight bits, so a coin count of 200 is read back as
	 * -56.
	 */
	public final void saveMission()
	{
        byte[] temp_bytes = new byte[14];
        int i = 0;
        for( int x=0; x<stageClear.length; x++ )
        {
        	temp_bytes[i] = (byte)stageClear[x]; i++;
        }
        temp_bytes[i] = (byte)coin; i++;
        temp_bytes[i] = (byte)star;

		Layout.saveRecord("mission"+menuIndex, temp_bytes, 14);
	}

	/**
	 * Always replaces stageClear with 12 entries. When no record is saved, only the first entry is
	 * 1, and every other entry, coin and star are 0.
	 */
	public final void loadMission()
	{
		byte[] temp_bytes = Layout.loadRecord("mission"+menuIndex, 14);
        stageClear = new int[12];

        if( temp_bytes != null )
        {
        	int i = 0;
        	for( int x=0; x<stageClear.length; x++ )
        	{
        		stageClear[x] = temp_bytes[i]; i++;
        	}
    	    
        	coin = temp_bytes[i];i++;
        	star = temp_bytes[i];
        }
        else
        {    
            stageClear[0] = 1;
        	coin = 0;
        	star = 0;
        }				
	}
	
	/**
	 * retryCount is a byte, so it wraps from 127 to -128.
	 */
	public final void incrementRetry() {
		retryCount++;
	}
	
	public byte retryCount;	
	
	public static boolean cheatEnabled = false;

	/**
	 * Passes all ten flag bits, mode 1 and a delay of 0.
	 */
	public final void startTransition(PlayerProfile responder, PlayerProfile speaker, int fadeIn, boolean isLoop, int volume) {
		
		startTransitionWithFlags(responder, speaker, fadeIn, isLoop, volume, toFlags(true));
		
	}

	private void startTransitionWithFlags(PlayerProfile responder, PlayerProfile speaker, int fadeIn, boolean isLoop, int volume, short flags) {
		startTransitionFull(responder, speaker, fadeIn, isLoop, volume, flags, (byte)1, 0);
	}

	public final void startTransitionMode(PlayerProfile responder, PlayerProfile speaker, int fadeIn, boolean isLoop, int volume, short flags,byte mode) {
		startTransitionFull(responder, speaker, fadeIn, isLoop, volume, flags, mode, 0);
	}

	/**
	 * Slots are set through setSlot, so a null responder keeps the current first slot while a null
	 * speaker clears the second. Both channels are then turned off until they are set again.
	 */
	public final void startTransitionFull(PlayerProfile responder, PlayerProfile speaker, int fadeIn, boolean isLoop, int volume, short flags, byte mode, int delay)
	{
        setSlot((byte)0, responder);
        setSlot((byte)1, speaker);

        fadeInTime = fadeIn;
        loop = isLoop;
        this.volume = volume;
        flagBit = flags;
        this.mode = mode;
        this.delay = delay;
        setChannelEnable((byte)0,false);
        setChannelEnable((byte)1,false);
	}

	public final int getFadeInTime() {
		return fadeInTime;
	}

	public final boolean isLoop() {
		return loop;
	}

	public final int getVolume() {
		return volume;
	}

	public final short getFlagBit() {
		return flagBit;
	}

	public final void setChannelEnable(byte channel, boolean enable){
		channelEnable[channel] = enable;
	}

	public final byte getMode() {
		return mode;
	}

	public final int getDelay() {
		return delay;
	}
	
	public final boolean isChannelEnable(byte channel){
		return channelEnable[channel];		
	}
	
	public final void setChannelVolume(byte channel,int value){
		channelVolume[channel] = value;
	}
	
	public final int getChannelVolume(byte channel){
	    // Every channel reads as 0 while cheatEnabled is set, whatever volume is stored.
	    if (GameCore.cheatEnabled == true)   { 
            return 0;
        }  
		return channelVolume[channel];
	}  
	
	/**
	 * Copies ten row references from value into the chosen set, so the rows are shared and later
	 * changes to them show here. value needs at least ten rows, and index must be 0 or 1.
	 */
	public final void setSequence(int index, int[][] value){
		System.arraycopy(value, 0, sequenceSet[index], 0, sequenceSet[index].length);
	}
	
	// true sets all ten flag bits
	public static short toFlags(boolean all)
	{
		return (all ==  true)  ? (short)0x03ff :  0;
	}

	/**
	 * Sets bit i for each entry exactly equal to 1, so {1, 0, 1} gives 5. The compound assignment
	 * narrows back to short, so entries at indices 16 to 31 have no effect and index 15 sets the
	 * sign bit.
	 */
	public final short packFlags(int[] n_flagBits){
		 short packedOb = toFlags(false);    
	   for(int i=0;i<n_flagBits.length; ++i)     
	   {          
		   if(n_flagBits[i] ==1){             
			   packedOb |= 1 << i;           
		   }     
	   }     
	   return packedOb; 
	}

	// flag numbers start at 1
	public static short withFlagBit(short br, int number, boolean b){
		// For example, br 0 with number 3 and true gives 4, and number 3 with false clears that
		// same bit.
		return b ? (short)(br|(1<<(number-1))) : (short)(br&~(1<<(number-1)));
	}

	public final boolean isSoundOn() {
		return sound == 0 ? true : false;
	}

	public final void setSound(boolean b_isSound) {
		sound = b_isSound ? (byte) 0 : (byte) 1;
		soundManager.setEnabled(b_isSound);
	}

	public final boolean isVibeOn() {
		return vibration == 0 ? true : false;
	}

	public final void toggleSound() {
		// XOR with 1 flips the value between 0 and 1, and the manager is told the new state.
		sound ^= 1;
		soundManager.setEnabled(sound == 0);
	}

	/**
	 * Writes a three-byte record with vibration in byte 0; the other two bytes stay 0, and the
	 * sound setting is not stored.
	 */
	public final void saveOptions() {
		byte[] bytes = new byte[3];
		bytes[0] = vibration;

		Layout.saveRecord("option", bytes, bytes.length);
	}

	/**
	 * Only vibration is restored; sound keeps its in-memory value, 1 unless changed earlier, and
	 * the sound manager is then set to match it.
	 */
	private void loadOptions() {
		byte[] bytes;
		bytes = Layout.loadRecord("option", 3);

		if( bytes != null )	{
			vibration = bytes[0];
		}	else {
			resetOptions();
		}

		soundManager.setEnabled(sound == 0);
	}

	private void resetOptions() {
		sound = 1;
		vibration = 0;
	}
}
