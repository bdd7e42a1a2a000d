/*
 * Base for a screen driven by GameCanvas, which on each paint passes a latched key press to
 * onKeyPressed, a release to onKeyReleased, then calls update and render. The id and the resource
 * group are stored values; GameCanvas also reads the id, and id 4 shrinks the height on wide screens.
 */
package kr.co.dranevel.me.framework;

/**
 * 장면의 단계에 대한 실행 클래스
 */
public abstract class Screen
{
	private int m_id;
	private int m_group;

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

	public final void setId(int id)
	{
		m_id = id;
	}

	/**
	 * @return the scene's id
	 */
	public final int getId()
	{
		return m_id;
	}

	/**
	 * @param group the group of resources the scene needs loaded
	 */
	public final void setGroup(int group)
	{
		m_group = group;
	}

	/**
	 * @return the scene's resource group
	 */
	public final int getGroup()
	{
		return m_group;
	}
}
