package game;

public final class Sequence
{
	/*
	 * Frame 배열과 그 개수를 담는 클래스.
	 */
	
    public byte count;
    public Frame items[];

    public Sequence()
    {
        items = null;
        count = 0;
    }
     
  //구조체를 위한 array 생성 로직
    public Sequence(byte size)
    {
        count = size;
        items = new Frame[size];
        for(int i = 0; i < count; i++)
            items[i] = new Frame();
    }
    /**
     * True when i is at or past count.
     */
    public final boolean isPastEnd(int i)
    {
        return count <= i;
    }
    
    //아이템 가져오는 로직
    public final Frame getFrame(int i)
    {
        // Clamps the index into 0..count-1. With count 0 the clamp gives -1, so the list must not
        // be empty.
        if(i < 0)
            i = 0;
        if(i >= count)
            i = count - 1;
        return items[i];
    }
}
