/*
 * Base for a screen driven by GameCanvas, which on each paint passes a latched key press to onKey,
 * a release to onKeyHeld, then calls onPause and update. The mode and timer are stored values;
 * GameCanvas also reads the mode, and mode 4 shrinks the height on wide screens.
 */
package kr.co.dranevel.me.framework;

/**
 * 장면의 단계에 대한 실행 클래스
 */
public abstract class Scene
{
	private int m_mode;
	private int m_timer;

	public void onStart()
	{
	}

	public abstract void onPause();

	public abstract void update();

	public abstract boolean onKey(int key);

	/**
	 * By default releases are ignored.
	 */
	public boolean onKeyHeld(int key)
	{
		return false;
	}

	public void onResume()
	{
	}

	public final void setMode(int mode)
	{
		m_mode = mode;
	}

	/**
	 * @return 장면의 모드를 반환합니다.
	 */
	public final int getMode()
	{
		return m_mode;
	}

	/**
	 * @param timer 설정하고자 하는 장면의 시간을 설정합니다.
	 */
	public final void setTimer(int timer)
	{
		m_timer = timer;
	}

	/**
	 * @return 장면의 시간을 반환합니다.
	 */
	public final int getTimer()
	{
		return m_timer;
	}
}
