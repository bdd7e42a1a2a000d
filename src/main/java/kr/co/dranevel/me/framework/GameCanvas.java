/*
 * A full-screen canvas that runs its own thread and does all game work inside paint: the thread
 * forces a repaint, then waits out the rest of a fixed frame budget. Key events are only recorded
 * as flags plus the last code, and paint hands them to the current Screen before that screen's
 * update and render and the canvas's own renderScene and update hooks. show makes the canvas
 * current and starts the loop. requestExit sets finished, so the next paint drops the screen and
 * thread references, which ends the run loop, and calls notifyDestroyed on the midlet.
 */
package kr.co.dranevel.me.framework;

import com.nokia.mid.ui.FullCanvas;

import common.GameManager;
import common.GameUtil;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas
    implements Runnable
{

    public MMIDlet midlet;
    public int screenWidth;
    public int screenHeight;
    public int halfWidth;
    /**
     * Translation applied at the start of every paint, derived from the anchor so that a smaller
     * play area can sit inside the physical canvas.
     */
    public int offsetX;
    public int offsetY;
    public Screen screen;
    private Thread thread;
    /**
     * Milliseconds each loop iteration aims to take, passed to sleepFrame.
     */
    private int frameDelay;
    /**
     * Set by keyPressed and keyReleased on the event thread, and consumed and cleared in paint.
     */
    private boolean keyPending;
    private boolean keyUpPending;
    private int lastKey;
    private boolean finished;

    public GameCanvas()
    {
    }

    /**
     * A negative width or height means the full canvas size. Anchor bits: HCENTER centres
     * horizontally (and wins over RIGHT); VCENTER centres vertically (and wins over BOTTOM).
     */
    public GameCanvas(int frameDelay, int screenWidth, int screenHeight, int anchor)
    {
        this.frameDelay = frameDelay;
        if(screenWidth < 0)
            screenWidth = getWidth();
        if(screenHeight < 0)
            screenHeight = getHeight();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        halfWidth = screenWidth >> 1;
        // Shared with GameUtil; paint later compares its own height against this value to undo
        // per-frame changes.
        GameUtil.screenHeight = this.screenHeight;
        // These GameUtil flags are only ever set here, never cleared, so a later canvas cannot turn
        // them off.
        if(this.screenWidth < 176)
            GameUtil.smallScreen = true;
        if(this.screenWidth > this.screenHeight && this.screenWidth < 240)
            GameUtil.wide = true;
        offsetX = 0;
        offsetY = 0;
        // Subtraction binds tighter than the shift, so a 240-wide canvas with a 176-wide screen
        // and HCENTER gives (240 - 176) >> 1 = 32.
        if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
            offsetX = getWidth() - this.screenWidth >> 1;
        else
        if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
            offsetX = getWidth() - this.screenWidth;
        if((anchor & Graphics.VCENTER) == Graphics.VCENTER)
            offsetY = getHeight() - this.screenHeight >> 1;
        else
        if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
            offsetY = getHeight() - this.screenHeight;
        keyPending = false;
        screen = null;
        thread = null;
        finished = false;
    }

    public final void setScreen(Screen screen)
    {
        this.screen = screen;
        // init runs on every call, so setting the same screen again re-initialises it.
        this.screen.init();
        GameUtil.redraw = true;
    }

    public void onStart()
    {
    }

    public void onPause()
    {
        if(screen != null)
            screen.hide();
    }

    public final void show(MMIDlet midlet)
    {
        this.midlet = midlet;
        Display.getDisplay(this.midlet).setCurrent(this);
        startLoop();
    }

    public final void requestExit()
    {
        // The screen is hidden before finished is set; the actual teardown waits for the next
        // paint.
        onPause();
        finished = true;
    }

    public final void startLoop()
    {
        // The lock ensures that repeated calls start only one thread, while onStart still runs on
        // each call.
        synchronized(this)
        {
            if(thread == null)
            {
                thread = new Thread(this);
                thread.start();
            }
        }
        onStart();
    }


    protected final void keyPressed(int keyCode)
    {
        GameUtil.redraw = true;
        keyPending = true;
        // A new press cancels a pending release. If a press and a release both arrive before the
        // next paint, both flags are set, and paint delivers the press and then the release with
        // the same lastKey, because keyReleased never records its code.
        keyUpPending = false;
        // A key code of -10 is stored as 0.
        if(keyCode == -10)
            lastKey = 0;
        else
            lastKey = keyCode;
    }

    protected final void keyReleased(int keyCode)
    {
        keyUpPending = true;
    }

    private static boolean isDigit(int keyCode)
    {
        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return true;
        return false;
    }

    public final int getGameAction(int keyCode)
    {
        try
        {
            // Digit, pound, star and both soft keys are kept out of game-action mapping by
            // returning -1; any exception from the platform mapping also yields -1.
            if(isDigit(keyCode) || keyCode == KEY_POUND || keyCode == KEY_STAR || keyCode == GameUtil.leftSoftKey || keyCode == GameUtil.rightSoftKey)
                return -1;
            return super.getGameAction(keyCode);
        }
        catch(Exception e)
        {
            return -1;
        }
    }
    protected final void hideNotify()
    {
        onPause();
    }

    protected final void showNotify()
    {
        onStart();
    }

    public final void run()
    {
        // Exits only after the finished branch of paint clears thread.
        while(thread != null)
            sleepFrame(frameDelay);
    }

    public final void paint(Graphics g)
    {
        if(!finished)
        {
            // After translate and clip, renderScene and the screen draw in screen-local
            // coordinates limited to the play area.
            g.translate(offsetX, offsetY);
            g.setClip(0, 0, screenWidth, screenHeight);
            renderScene(g);
            if(screen != null)
            {
                // For screen id 4 on canvases at least 240 wide, the height is cut by 32 and the
                // viewport resized for this frame's screen work. The check after update() restores
                // GameUtil.screenHeight, so the cut is redone on every frame.
                if(screenWidth >= 240 && screen.getId() == 4)
                {
                    screenHeight = GameUtil.screenHeight - 32;
                    halfWidth = screenWidth >> 1;
                    GameManager.instance.getViewport().setSize(screenWidth, screenHeight);
                }
                // The press is delivered before the release so that a quick tap still reaches the
                // screen in order.
                if(keyPending)
                {
                    screen.onKeyPressed(lastKey);
                    keyPending = false;
                }
                if(keyUpPending)
                {
                    screen.onKeyReleased(lastKey);
                    keyUpPending = false;
                }
                screen.update();
                screen.render();
            }
            update();
            if(screenWidth >= 240 && screenHeight != GameUtil.screenHeight)
            {
                screenHeight = GameUtil.screenHeight;
                halfWidth = screenWidth >> 1;
                GameManager.instance.getViewport().setSize(screenWidth, screenHeight);
            }
        } else
        {
            screen = null;
            thread = null;
            midlet.notifyDestroyed();
        }
    }

    protected void renderScene(Graphics g)
    {
    }

    protected void update()
    {
    }

    private void flush()
    {
        repaint();
        // serviceRepaints blocks until paint has run, so the time measured in sleepFrame includes
        // the whole frame's work.
        serviceRepaints();
    }

    /**
     * With a budget of 50 ms and a frame taking 20 ms, it waits 30 ms; a frame at or over budget
     * only yields. Interruptions and other exceptions are ignored.
     */
    private void sleepFrame(long budgetMs)
    {
        long t = System.currentTimeMillis();
        flush();
        long elapsed = System.currentTimeMillis() - t;
        try
        {
            if(elapsed < budgetMs)
                synchronized(this)
                {
                    wait(budgetMs - elapsed);
                }
            else
                Thread.yield();
        }
        catch (Exception e) { }
    }
}
