/*
 * Canvas that creates the shared GameManager when it is built and, on each update, switches to
 * whatever scene the state machine has ready, gated by the scene's group against the current mode.
 * render only hands the Graphics object to the shared renderer; the drawing itself happens in the
 * scenes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import kr.co.dranevel.me.framework.MMIDlet;

public final class MainCanvas extends GameCanvas
{
	/*
	 * GameCanvas를 상속해 씬 전환과 그리기를 처리하는 클래스
	 */
    public MainCanvas()
    {
        super(70,-1,-1,3);
        // The static instance is set before initialize, so the static accessors below resolve to
        // this canvas.
        instance = this;
        gameManager = GameManager.getInstance();
        gameManager.initialize(this.width, this.height);
        // Id 2 is titleScreen, registered in group 2.
        gameManager.setState(2);
    }
    public final void render(Graphics g)
    {
        gameManager.renderer.setGraphics(g);
    }
    
    /*
     * 준비된 씬으로 전환한다. 현재 모드에 맞지 않는 씬이면
     * 모드를 기록하고 씬 1로 보낸다.
     */
    public final void update()
    {
        if(gameManager.isSceneReady())
        {
            Scene scene = gameManager.getCurrentScene();
            if(canEnter(scene))
            {
                setScene(scene);
                return;
            }
            // Records the blocked scene's group, not its id, before rerouting.
            gameManager.pendingDestinationScene = scene.group;
            gameManager.setState(scene.sceneId);
            scene = gameManager.getCurrentScene();
            // Scene 1 is in group 0, which canEnter always accepts, so this switch is never
            // blocked.
            setScene(gameManager.getScene(1));
        }
    }
    private boolean canEnter(Scene scene)
    {
        boolean allowed = true; 
        // Group 0 always passes; any other group must equal currentMode exactly. For example, with
        // currentMode 4, scenes 3, 10, 110, 11 and 12 pass, as do group-0 scenes 1 and 5.
        if(scene.group != 0 && scene.group != gameManager.currentMode)
            allowed = false;
        return allowed;
    }
    public static String getVersion()
    {
        // MIDlet.getAppProperty reads the named attribute from the application descriptor or
        // manifest.
        return MainCanvas.instance.midlet.getAppProperty("MIDlet-Version");
    }
    public static MMIDlet getMidlet()
    {
        return MainCanvas.instance.midlet;
    }
    
    public static MainCanvas instance = null;
    private GameManager gameManager;
}
