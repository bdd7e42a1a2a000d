package unnamed;

import javax.microedition.lcdui.Canvas;

public class GameScreen extends Scene
{
	/*
	 * Scene 을 확장해 화면 하단 헤더 문구와 키 변환을 처리하는 클래스
	 */
	
    public GameScreen()
    {
        headerY = 0;
        leftText = null;
        centerText = null;
        rightText = null;
        gameManager = GameManager.getInstance();
        imageBank = gameManager.images;
        renderer = gameManager.renderer;
        textStyles = gameManager.textStyles;
        sound = gameManager.sound;
    }

    //하위 클래스가 재정의하는 콜백들
    public void init()
    {
    }
    public void render()
    {
    }
    public boolean handleKey(int i)
    {
        return true;
    }
    public void update()
    {
    }
    
    //이건 Header를 처리하기 위한 로직.
    public final int getHeaderY()
    {
        // The header strip takes the bottom 9 px of the screen.
        return renderer.height - 9;
    }
    public void drawDefaultHeader()
    {
        drawHeader((byte)1, false);
    }
    public final void showHeader(boolean flag)
    {
        drawHeader((byte)1, false);
    }
    
    //헤더 배경과 좌/중/우 문구를 그린다.
    public final void drawHeader(byte font, boolean textOnly)
    {
        // centerFont is 1 only when font is 1, and 0 otherwise.
        byte centerFont = font == 1 ? 1 : (byte) 0;
        headerY = getHeaderY();
        // When textOnly is true, the background lines are skipped and only the texts are drawn.
        if(!textOnly)
        {
            renderer.drawTwoLines(0, headerY, renderer.width, 9474192, 15198183);
        }
        if(leftText != null)
            renderer.drawText(leftText, 3, headerY + 3, font);
        // 17 and 24 match the MIDP anchors HCENTER|TOP and RIGHT|TOP, and 20 matches LEFT|TOP.
        if(centerText != null)
            renderer.drawTextLine(centerText, renderer.centerX, headerY + 3 + 1, centerFont, 17);
        if(rightText != null)
            renderer.drawTextLine(rightText, renderer.width - 3, headerY + 3, font, 24);
    }
    
    //선택 키와 소프트 키 판별
    public static boolean isSelectKey(int keyCode)
    {
        return keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == 6 || keyCode == Canvas.KEY_STAR || keyCode == 8;
    }
    public static boolean isSoftKey(int keyCode)
    {
        // -1000 is the value mapKey gives every soft key.
        return keyCode == -7 || keyCode == 7 || keyCode == Canvas.KEY_POUND || keyCode == -1000;
    }
    /**
     * Game actions FIRE, RIGHT, LEFT, UP and DOWN become the codes for keys 5, 6,
     * 4, 2 and 8. The raw select and soft key checks run last, so they override that mapping.
     */
    public final int mapKey(int gameAction, int keyCode)
    {
        int key = keyCode;
        
        if(gameAction == Canvas.FIRE)
            key = Canvas.KEY_NUM5;
        else
        if(gameAction == Canvas.RIGHT)
            key = Canvas.KEY_NUM6;
        else
        if(gameAction == Canvas.LEFT)
            key = Canvas.KEY_NUM4;
        else
        if(gameAction == Canvas.UP)
            key = Canvas.KEY_NUM2;
        else
        if(gameAction == Canvas.DOWN)
            key = Canvas.KEY_NUM8;
        if(isSelectKey(keyCode))
            key = Canvas.KEY_NUM5;
        if(isSoftKey(keyCode))
            key = -1000;
        return key;
    }
    
    public final void setHeading(String center)
    {
        setHeadings(defaultLeft, center, defaultRight);
    }
    /**
     * None of the strings may be null, since equals() is called on them. For example ("Back", "",
     * "Menu") gives "* Back" on the left and "Menu #" on the right, while an empty side stays
     * empty with no marker.
     */
    public final void setHeadings(String left, String center, String right)
    {
    	/* 여기의 left, center, right로 표현된 것은 화면에 나타나기 위한 문자열의 표현이 될 것이다.
    	 */
        if(left.equals(""))
            leftText = "";
        else
            leftText = (new StringBuffer()).append("* ").append(left).toString();
        centerText = center;
        if(right.equals(""))
        {
            rightText = "";
        } else
        {
            rightText = (new StringBuffer()).append(right).append(" #").toString();
        }
    }
    public final void clearHeadings()
    {
        setHeadings("", "", "");
    }
    public GameManager gameManager;
    public GameAssets imageBank;
    public GfxContext renderer;
    public FontManager textStyles;
    public SoundEffect sound;
    public String leftText;
    public String centerText;
    public String rightText;
    public int headerY;
    
    
    public static String defaultLeft;
    public static String defaultRight;
    public static String labelOne;
    public static String labelTwo;
    public static String labelThree;
    public static String labelFour;
}
