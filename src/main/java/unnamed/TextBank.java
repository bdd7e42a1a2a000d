/*
 * Loads one locale's word-table resource into memory and serves words by index. loadBabble reads a
 * 4-byte length and then that many bytes, and wraps them in an in-memory DataInputStream, so it
 * must run before any word lookup. Each lookup rewinds to the start, reads the word's offset from
 * a 4-byte index slot, skips ahead by that offset, and reads a UTF string.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public final class TextBank
{
	/*
	 * 언어별 문자열 파일(babble)을 읽어 두고 번호로 단어를 꺼내는 클래스.
	 */
	
    public static TextBank getInstance()
    {
        if(instance == null)
            instance = new TextBank(MainCanvas.instance.midlet);
        return instance;
    }
    private TextBank(MIDlet midlet)
    {
    }
    public static boolean isFrench()
    {
        // supportedLocales holds only "en-GB", so this check and the two below it return false.
        return supportedLocales[0].startsWith("fr-FR");
    }
    public static boolean isSpanish()
    {
        return supportedLocales[0].startsWith("es-ES");
    }
    public static boolean isItalian()
    {
        return supportedLocales[0].startsWith("it-IT");
    }
    public static void loadBabble(String filename, int i)
    {
        InputStream is = null;
        try
        {
            // The index is forced to 0, the only entry in supportedLocales.
            languageIndex = 0;
            is = Runtime.getRuntime().getClass().getResourceAsStream((new StringBuffer()).append(filename).append(".").append(supportedLocales[languageIndex]).toString());
            DataInputStream dis = new DataInputStream(is);
            int totalBytes = dis.readInt();
            data = new byte[totalBytes];
            // Loops until totalBytes have been read, because one read call may return fewer bytes
            // than asked for.
            for(int bytesRead = 0; bytesRead < totalBytes; bytesRead += dis.read(data, bytesRead, totalBytes - bytesRead));
        }
        catch(IOException ioexception)
        {
            System.out.println((new StringBuffer()).append("ERROR: Couldn't load babble file.").append(ioexception).toString());
        }
        finally
        {
            try { if(is != null) is.close(); } catch(IOException ioexception) { }
        }
        reader = new DataInputStream(new ByteArrayInputStream(data));
    }
    public static String getWord(int i)
    {
        // Builds the singleton on the first lookup; the word itself comes from the static reader.
        getInstance();
        return readWord(i).toUpperCase();
    }
    private static String readWord(int i)
    {
        try
        {
            // A ByteArrayInputStream's mark starts at 0, so reset rewinds to the first byte before
            // each lookup.
            reader.reset();
            // Each index slot is 4 bytes. For example, word 3 reads its offset from bytes 12 to
            // 15, and the skip that follows is counted from byte 16.
            reader.skip(i << 2);
            int offset = reader.readInt();
            reader.skip(offset);//Read over preceeding words
            reader.skip(2L);//Mystery two bytes
            return reader.readUTF();
        }
        catch(IOException ioexception)
        {
            System.out.println((new StringBuffer()).append("Couldn't find word ").append(i).append(" ").append(ioexception).toString());
        }
        return null;
    }
    public static byte languageIndex = 0;
    public static byte data[];
    public static final String supportedLocales[] = {
        "en-GB"
    };
    public static DataInputStream reader;
    public static TextBank instance = null;
}
