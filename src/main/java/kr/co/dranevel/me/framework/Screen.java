/*
 * Base for a screen driven by GameCanvas, which on each paint passes a latched key press to
 * onKeyPressed, a release to onKeyReleased, then calls update and render. The id and index are stored
 * values; GameCanvas also reads the id, and id 4 shrinks the height on wide screens.
 */
package kr.co.dranevel.me.framework;

/**
 * 장면의 단계에 대한 실행 클래스
 */
public abstract class Screen
{
	private int m_mode;
	private int m_timer;

	public void init()
	{
	}

	public abstract void update();

	public abstract void render();

	public abstract boolean onKeyPressed(int key);

	/**
	 * By default releases are ignored.
	 */
	public boolean onKeyReleased(int key)
	{
		return false;
	}

	public void hide()
	{
	}

	public final void setId(int mode)
	{
		m_mode = mode;
	}

	/**
	 * @return 장면의 모드를 반환합니다.
	 */
	public final int getId()
	{
		return m_mode;
	}

	/**
	 * @param timer 설정하고자 하는 장면의 시간을 설정합니다.
	 */
	public final void setIndex(int timer)
	{
		m_timer = timer;
	}

	/**
	 * @return 장면의 시간을 반환합니다.
	 */
	public final int getIndex()
	{
		return m_timer;
	}
}
