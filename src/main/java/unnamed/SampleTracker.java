package unnamed;

public final class SampleTracker
{
	/*
	 * 마지막 값과, 양수 값들의 합계 및 횟수를 기록한다.
	 */
    public long baseTime;
    public long total;
    public int count;
    public int lastValue;
    public int level;

    public SampleTracker() { }

    /**
     * Zero and negative samples update lastValue but leave total and count unchanged.
     */
    public final void addSample(int value)
    {
        lastValue = value;
        if(value > 0)
        {
            total += value;
            count++;
        }
    }
}
