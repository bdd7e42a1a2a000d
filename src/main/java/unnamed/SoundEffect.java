/*
 * Loads one tone-format resource at construction into a single Nokia Sound, then plays and stops
 * it, with playingIndex as the only playback state (-1 idle, 0 playing). setEnabled(false) stops
 * playback and makes playSound return early until it is enabled again. The class registers itself
 * as the sound's listener, so a state event 1 stops the sound and marks it idle.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundEffect implements SoundListener
{
	/*
	 * 사운드 처리를 하는 클래스.
	 * 사운드는 하나뿐이므로 루프를 돌 필요가 없다.
	 */
    public boolean enabled;
    public Sound[] sounds;
    public int playingIndex;

    public SoundEffect()
    {
        sounds = null;
        playingIndex = -1;
        enabled = true;
        loadSounds();
    }

    private byte[] readResource(String filename)
        throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = getClass().getResourceAsStream(filename);
        // Copies the stream one byte at a time until read returns -1 at the end.
        for(int i = input.read(); i >= 0; i = input.read())
            output.write(i);
        byte[] bytes = output.toByteArray();
        output.close();
        input.close();
        return bytes;
    }

    private void loadSounds()
    {
        // Loading happens at most once; a non-null array skips it.
        if(sounds != null)
            return;
        
        try{
        	// The array is created before reading, so if reading throws, sounds holds one null
        	// element. playSound's catch then absorbs the failure on play.
        	sounds = new Sound[1];
        	sounds[0] = new Sound(readResource("/attack.ott"), Sound.FORMAT_TONE);
        	sounds[0].setSoundListener(this);
        }catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        System.gc();
    }

    public final void setEnabled(boolean on)
    {
        enabled = on;
        if(!enabled)
            stopSound();
    }

    public final boolean stopSound()
    {
        // With nothing playing, it reports success without touching the sound.
        if(playingIndex < 0)
            return true;
        try
        {
            if(playingIndex >= 0)
                sounds[playingIndex].stop();
        }catch(Exception exception){
            // A failed stop still marks the sound idle, but returns false.
            playingIndex = -1;
            return false;
        }
        playingIndex = -1;
        return true;
    }

    public final void playSound()
    {
        if(sounds == null || !enabled)
            return;
        // Any current playback is stopped first, and play(1) then plays the sound once from the
        // start.
        stopSound();
        playingIndex = 0;
        try{
            sounds[0].play(1);
        }
        catch(Exception exception)
        {
        }
    }

    public final void soundStateChanged(Sound sound, int state)
    {
        // Only state 1 is handled; other listener events leave playingIndex unchanged.
        if(state == 1)
        {
            try
            {
                sound.stop();
            }
            catch(Exception exception) { }
            playingIndex = -1;
        }
    }
}
