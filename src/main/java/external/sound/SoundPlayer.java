/*
 * Plays short tone sequences through the Nokia Sound API from a table of sixteen byte rows,
 * several of them empty. playSound and playIfEnabled both lead to playSoundNow, which builds a new
 * Sound from the chosen row on each call and plays it once, while setEnabled gates all playback.
 */
package external.sound;

import com.nokia.mid.sound.Sound;

class SoundPlayer {
    external.soundbanks.SoundBank soundBanks;
    
    private Sound currentSound = null;
    /**
     * Only channels[0] is ever written, by loadSound.
     */
    private Sound[] channels = new Sound[16];
    
	byte[][] soundData = {
    		
    		{ 2, 74, 58, 64, 4, 0, 85, 28, -126, -116, 35, 2, -116, 48, -46, 16, 45, 3, 80, 73, 22, 32, -43,
    			75, 48, -84, 14, 48, -100, 13, 48, -100, 12, 48, -100, 11, 48, -101, 72, 64, -93, 8, -64, -93, 12, 52, -124,
    			11, 64, -44, 18, 69, -120, 53, 82, -52, 56, -62, -48, 33, 2, -92, 32, -126, 32, 0 },
    		    { },
    		    { },
    			{ },
    			{ 2, 74, 58, 64, 4, 0, 57, 28, -126, -48, 49, 3, 80, 55, 4, -111, 105, 106, 16, 97, 10,
    32, -46, 18, 78, -124, 24, 66, 4, 40, 70, -124, 16, -125, 76, 44, -110, 12, 33, 2, 48, 39, 2, -56, 0 },
    			{ 2, 74, 58, 64, 4, 0, 39, 28, -126, -48, 49, 3, 80, 55, 4, -111,
    			73, 6, 17, 106, 13, -75, 36, 106, 66, 4, 72, 64, -120, 44, -64, 0 },
    			{ 2, 74, 58, 64, 4, 0, 31, 28, 70, 5, -96, -125, -112, 73, 24, 32, -36, 18, 70, 8,
    			51, 3, 80, 46, 80, 0 },
    			{ },
    			{ },
    			{ },
    			{ },
    			{ },
    			{ },
    			{ },
    			{ },
    			{ },
	  };

   public final void setSoundBanks( external.soundbanks.SoundBank soundbanks )
   {
    this.soundBanks = soundbanks;
   }
   
    public final void loadAllSounds()
    {
     // SoundBank.getSoundCount must not exceed the 16 rows of soundData.
     for( int i=0; i<external.soundbanks.SoundBank.getSoundCount(); i++ )
     {
      loadSound( i );
     }
    }
    
    /**
     * Each call replaces channels[0], so after loadAllSounds it holds the Sound for the last id
     * loaded.
     */
    final void loadSound(int n_soundId)
    {
	     byte[] buffer = soundData[n_soundId];
	     channels[0] = new Sound(buffer, Sound.FORMAT_TONE);
	     
    }
    
	private boolean enabled = true;
	
	public final void setEnabled(boolean isEnabled)
	{
	 this.enabled = isEnabled;
	}
    
	 public final void playSound(int n_clipId)
	 {
	  playIfEnabled(n_clipId);
	 }
	 
    public final void playIfEnabled(int n_clipId)
    {
        if(!enabled) return;
        playSoundNow(n_clipId);
    }

    /**
     * An id of -1 plays nothing. Empty rows are not null, so they also reach the Sound
     * constructor. Any exception from that constructor, from play, or from an id outside 0 to 15
     * is caught and ignored.
     */
    public final void playSoundNow(int n_clipId)
    {
    	try
    	{ 
		    if( enabled && n_clipId != -1 )
		     {
		    	byte[] m_sound;
		    	if( (m_sound=soundData[n_clipId]) != null )
		    	{
		    	 currentSound = new Sound(m_sound, Sound.FORMAT_TONE);
		         currentSound.play(1);
		    	}
		     }
    	}
    	catch( Exception e)
		{
		}
    }
}
