/*
 * Ties the MIDlet lifecycle to one GameCanvas. setCanvas must come first. The first resumeCanvas
 * shows the canvas and starts its loop, and later calls only restart the loop. Pause and destroy
 * are forwarded to the canvas.
 */
package kr.co.dranevel.me.framework;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet 루트
 */
public class MMIDlet extends MIDlet
{
	private GameCanvas m_canvas;
    private boolean started = false;
	/**
	 * Package-private gate: resumeCanvas does nothing while it is false.
	 */
	boolean active          = true;
	
	/**
	 * 캔버스 설정합니다.
	 * 
	 * @param canvas 실행 캔버시
	 */
	public final void setCanvas(GameCanvas canvas)
	{
		m_canvas = canvas;
	}
	
    /**
     * startApp is empty, so the canvas only starts through this method.
     */
    public final void resumeCanvas() throws MIDletStateChangeException 
    {
        if(active && m_canvas != null) {
            if(!started) {
                started = true;             
                m_canvas.show(this);                        
                return;
            }
            m_canvas.startLoop();
        }
    }
	/**
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public void startApp()
	{
	}

	/**
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public final void pauseApp()
	{
		// GameCanvas.onPause forwards to the current scene's hide.
		if (m_canvas != null)
			m_canvas.onPause();
	}

	/**
	 * (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public final void destroyApp(boolean unconditional)
	{
		// requestExit only sets a flag; the canvas's next paint drops the scene, stops its loop and
		// calls notifyDestroyed.
		if (m_canvas != null)
			m_canvas.requestExit();
	}
}
