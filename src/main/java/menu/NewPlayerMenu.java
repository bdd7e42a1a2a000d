/*
 * Drives character creation: onKeyPressed sends raw keys to text entry in state 4, or passes them
 * through mapKeyCode to the handler for the current state, and drawMenu chooses a draw routine by
 * the same state byte. A PlayerProfile is built either all at once by random generation or step by
 * step through name, face, stats, and gender and ball. At confirmation it is bound to
 * Game.currentPanelRef() and the scene is popped. Every transition goes through changeState, which
 * resets the cursor, soft keys and input buffers, so each step starts with a fresh selection.
 */
package menu;

import base.App;
import base.Screen;
import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import common.ScreenPainter;

/**
 * Character creation as a state machine: 1 main menu, 4 name entry, 5 face grid, 6 stat
 * allocation, 7 gender and ball, 8 confirmation.
 */
public final class NewPlayerMenu extends BaseMenu {

    /**
     * The first two ids are the main-menu entries, the next three the stat labels read as
     * itemIds[2 + i], and the last two the appearance labels read as itemIds[5 + j].
     */
    public NewPlayerMenu(){
        itemIds = new int[]{
            113, 114,
            107, 108, 109, 110, 111};
        // compact is only recomputed on wide screens; elsewhere it keeps its field default of
        // true.
        if(BaseMenu.wideScreen) {
            compact = App.instance.screenHeight <= 300;
        }
    }

    public final void init(){
        selected = 0;
        confirming = false;
        generated = false;
        title = Localizer.lookupString(106);
        changeState((byte)1);
        return;
    }

    private void changeState(byte nextState){
        // The cursor returns to 0 on every transition, so going back never restores the previous
        // selection, although the values stored in character stay.
        selected = 0;
        state = nextState;
        clearInput = false;
        setSoftKeyTexts(Localizer.lookupString(154), "", Screen.rightKeyLabel);
        if(state == 1) {
            character = null;
        } else
        if(state == 4)
        {
            emptyWarning = false;
            clearInput = true;
        }
        // The text and input buffers are cleared on every transition, so returning to name entry
        // always starts from an empty name.
        inputText = null;
        GameUtil.initInputBuffers(1);
        GameUtil.initInputRow(0, 8);
        return;
    }

    public final void drawMenu(int originX, int originY){
       // Small screens shift content down by one line of font 3; other screens shift it by 10
       // pixels.
       if(GameUtil.smallScreen) originY += ScreenPainter.getLineHeight((byte)3);
       else originY += 10;
       // A state outside the six handled here draws nothing.
       switch(state)
       {
            case 6:
                drawStats(originY);
                return;
            case 7:
                drawAppearance(originX,originY);
                return;
            case 5:
                drawFaceGrid(originX,originY);
                return;
            case 4:
                drawNameEntry(originY);
                return;
            case 8:
                drawConfirm(originY);
                return;
            case 1:
                drawMainMenu(originY);
                break;
       }
       return;
    }
    public final boolean onKeyPressed(int keyCode){
        if(state == 4) // 4: name entry
        {
            int code = keyCode;
            // In name entry, 53 always passes through raw. Other keys are translated to a game
            // action when the result is positive, and otherwise fall back to the raw code, so text
            // keys reach handleTextInput unchanged.
            if(code != 53)
            {
                code = App.instance.getGameAction(keyCode);
                if(code <= 0)
                    code = keyCode;
            }
            handleTextInput(code);
            return true;
        } else
        {
            // Outside name entry, the game action and the raw code are combined by mapKeyCode, so
            // the handlers only ever see values such as 50, 52, 53, 54, 56 and -8.
            return handleAction(mapKeyCode(App.instance.getGameAction(keyCode), keyCode));
        }
    }

    public final boolean handleAction(int keyCode)
    {
        switch(state)
        {
        case 1:
            handleMainKey(keyCode);
            break;
        case 5:
            handleFaceKey(keyCode);
            break;
        case 6:
            handleStatKey(keyCode);
            break;
        case 7:
            handleToggleKey(keyCode);
            break;
        case 8:
            handleConfirmKey(keyCode);
            break;
        }
        // Every key is reported as consumed, including keys that no handler recognises.
        return true;
    }

    private void handleMainKey(int keyCode)
    {
        switch(keyCode)
        {
        case -8: 
            Game.popScene();
            return;

        case 50: // '2' up
        case 56: // '8' down
            // With only two entries, XOR with 1 swaps between 0 and 1, so up and down behave the
            // same.
            selected ^= 1;
            break;
        case 53: // '5' OK
            if(selected == 0)
            {
                character = createCharacter();
                character.nameSource = 1;
                generated = true; // back from the confirm step returns to this menu
                confirm();
            } else
            if(selected == 1)
            {
                // The manual path starts from a fresh profile; its stats are set later by
                // resetStats, once a name is accepted.
                character = new PlayerProfile();
                generated = false;
                setSoftKeyTexts(Localizer.lookupString(154), "", Screen.rightKeyLabel);
                changeState((byte)4); // enter name state
            }
            break;
        }
    }

    private PlayerProfile createCharacter()
    {
        GameManager.setRandomEnabled(true);
        return GameUtil.createRandomPlayer();
    }

    private void handleTextInput(int keyCode){
        // The left soft key, the star key and code 8 submit the name; the right soft key and pound
        // act as back.
        if(keyCode != GameUtil.leftSoftKey && keyCode != GameUtil.starKey && keyCode != 8) {
            if(keyCode == GameUtil.rightSoftKey || keyCode == GameUtil.poundKey) { // back
                // While the empty-name warning shows, the first back press only dismisses it; a
                // second press leaves to the main menu.
                if(emptyWarning)
                {
                    emptyWarning = false;
                    return;
                } else
                {
                    inputText = null;
                    changeState((byte)1);
                    return;
                }
            }
            // handleKeyPress may return null. The text is trimmed, so a name of only spaces still counts
            // as empty.
            inputText = GameUtil.handleKeyPress(keyCode, 0);
            if(inputText != null)
            {
                inputText = inputText.trim();
                if(inputText.length() > 0)
                    emptyWarning = false;
            }
        } else  //validate entered name
        {
            // Accepting a name also resets the stats, so changing the name after allocating points
            // gives back all five points.
            if(inputText != null && inputText.length() > 0)
            {
                character.name = inputText;
                resetStats();
                changeState((byte)5);
                return;
            } else
            {
                emptyWarning = true;
                return;
            }
        }
    }

    private void handleFaceKey(int keyCode){
        switch(keyCode) {
        case -8: 
            changeState((byte)4);
            break;

        // The faces form a grid three columns wide. Up and down move by 3 but wrap to the last or
        // first face rather than staying in the column: with faceCount 9, up from 1 gives -2 and
        // then 8, and down from 7 gives 10 and then 0.
        case 50: // '2'
            selected -= 3;
            if(selected < 0) selected = GameUtil.faceCount - 1;
            break;

        case 56: // '8'
            selected += 3;
            if (selected > GameUtil.faceCount - 1) selected =0;
            break;

        // Left and right step by one and wrap across row ends and across the whole list.
        case 52: // '4'
            if(--selected < 0) selected = GameUtil.faceCount - 1;
            break;

        case 54: // '6'
            if(++selected > GameUtil.faceCount - 1)
                selected = 0;
            break;

        case 53: //  '5'
            character.character = (byte)selected;
            changeState((byte)6);
            break;
        }
        // '0' records the face without leaving the grid; '5' records it and moves on.
        if(keyCode == 48) // '0'
            character.character = (byte)selected;
    }

    private void handleStatKey(int keyCode)
    {
        // '5' advances whether or not any bonus points remain unspent.
        if(keyCode == 53){ // '5'
            changeState((byte)7);
            return;
        }
        switch(keyCode)
        {
        case 50: // '2' up
            selected -= 1;
            if(selected < 0)
                selected = 2;
            break;
        case 52: // '4' left
            // Left lowers the stat and refunds a point only while bonusPoints is 0 to 4, so with
            // all 5 points left nothing happens. With power 9 and 4 points, left gives power 8 and
            // 5 points. At the minimum, the value is clamped back and no point is refunded.
            if(character.bonusPoints >= 0 && character.bonusPoints < 5)
            {
                boolean confirm = true;
                if(selected == 0)
                {
                        character.power--;
                    if(character.power < minPower)
                    {
                        character.power = minPower;
                        confirm = false;
                    }
                } else
                if(selected == 1)
                {
                        character.spin--;
                    if(character.spin < minSpin)
                    {
                        character.spin = minSpin;
                        confirm = false;
                    }
                } else
                if(selected == 2)
                {
                        character.control--;
                    if(character.control < minControl)
                    {
                        character.control = minControl;
                        confirm = false;
                    }
                }
                if(confirm)
                    character.bonusPoints++;
            }
            break;
        case 56: // '8' down
            selected += 1;
            if(selected > 2)
                selected = 0;
            break;
        }
        // Right spends a point only while 1 to 5 remain, and caps the stat at 10. From spin 7 with
        // 5 points, three presses reach 10 with 2 left; a fourth press is clamped and costs
        // nothing.
        if(keyCode == 54) // '6' right
        {
            if(character.bonusPoints > 0 && character.bonusPoints <= 5)
            {
                boolean decrement = true;
                if(selected == 0)
                {
                    character.power++;
                    if(character.power > 10)
                    {
                        character.power = 10;
                        decrement = false;
                    }
                } else
                if(selected == 1)
                {
                       character.spin++;
                    if(character.spin > 10)
                    {
                        character.spin = 10;
                        decrement = false;
                    }
                } else
                if(selected == 2)
                {
                       character.control++;
                    if(character.control > 10)
                    {
                        character.control = 10;
                        decrement = false;
                    }
                }
                if(decrement)
                    character.bonusPoints--;
            }
        }else
        if(keyCode == -8) {
            changeState((byte)5); // select screen
            return;
        }
    }

    private void handleToggleKey(int keyCode){
        switch(keyCode) {
        case -8: // back
            changeState((byte)6);
            break;

        case 50: // '2'
        case 56: // '8'
            selected ^= 1;
            break;

        case 52: // '4'
            // Left and right both flip sex between 0 and 1, since XOR with 1 toggles the low bit.
            if(selected == 0)
                character.sex ^= 1;
            else
            if(selected == 1)
            {
                character.ballWeight--;
                // The ball weight wraps through 0 to 6 and indexes Game.levelCodes.
                if(character.ballWeight < 0)
                    character.ballWeight = 6;
            }
            break;

        case 53: // '5'
            // '5' goes to the summary with confirming cleared, so the profile is shown before any
            // question.
            confirm();
            break;
        case 54: // '6'
            if(selected == 0)
                character.sex ^= 1;
            else
            if(selected == 1)
            {
                character.ballWeight++;
                if(character.ballWeight > 6)
                    character.ballWeight = 0;
            }
            break;
        }
        return;
    }

    private void handleConfirmKey(int keyCode){
        // Committing takes two presses: the first 53 only sets confirming and shows the question,
        // and back while asking returns to the summary.
        if(confirming) {
            switch(keyCode) {
            case -8: // back
                confirming = false;
                return;

            case 53: // '5'
                // The finished profile is bound to the current panel, the players menu state is
                // updated to 1 for its current mode, and the scene is popped.
                Game.currentPanelRef().bind(character);
                Game.setPlayersMenuState(Game.getPlayersMenuMode(), 1);
                Game.popScene();
                return;
            }
        } else
        if(keyCode == 53) // ask for confirmation
            confirming = true;
        else
        if(keyCode == -8) // back
        {
            // Back from the summary returns to the main menu for a generated character, or to the
            // gender and ball step for a built one.
            if(generated)
                changeState((byte)1);
            else
                changeState((byte)7);
            return;
        }
        return;
    }

    private void confirm(){
        confirming = false;
        changeState((byte)8); // confirm step
        return;
    }

    /**
     * The minimums are instance fields reset here; handleStatKey uses them as lower bounds and
     * drawStat uses them to hide the decrease arrow. The starting stats equal the minimums, so all
     * 5 points begin unspent.
     */
    private void resetStats(){
        minPower = 8;
        minSpin = 7;
        minControl = 7;
        character.power = minPower;
        character.spin = minSpin;
        character.control = minControl;
        character.bonusPoints = 5;
        return;
    }

    private void drawMainMenu(int y){
        // Both branches give the same left label, so the selection does not change it.
        setSoftKeyTexts((selected == 0? Screen.leftKeyLabel:Screen.leftKeyLabel),"",Screen.rightKeyLabel);

        painter.drawTextAligned(Localizer.lookupString(112), painter.getCenterX(), y, (byte)3, 17);
        y += 30;
        for(int j = 0; j < 2; j++) {
            drawItem(Localizer.lookupString(itemIds[j]), itemWidth, y, j == selected);
            y += itemSpacing;
        }
    }

    private void drawFaceGrid(int originX, int originY){
        int size = 15;
        int spacing = 0;
        int firstId = 0;
        int offset = 0;
        int offset2 = 0;
        if(GameUtil.wide) originY -= 4;
        if(GameUtil.smallScreen){
            size = 10;
            spacing = 4;
        }
        // space is the cell pitch: 42 normally and 37 on small screens. The grid is centred on the
        // width of three cells: normally (42 + 42 + 27) / 2 = 55, so originX is the centre minus
        // 55.
        int space = 27 + size;
        originX = painter.getCenterX() - (space + space + 27) / 2;
        painter.drawTextAligned(Localizer.lookupString(117), painter.getCenterX(), originY-7, (byte)3, 17);
        if(wideScreen && compact) {
              // In compact wide mode, the three rows are centred vertically in the height left
              // below originY.
              originY += (painter.getHeight()-originY-3*(space+spacing))/2;
        }
        else {
            originY += 20;
        }
        // cursor position within the visible page
        int pageIndex;
        // Small screens page by 6 faces, with pages starting at 0, 6 and 12, and compact screens
        // page by 9 from 9. pageIndex is the cursor's index within its page: on a small screen,
        // selected 13 is on page 12 with pageIndex 1, which is highlighted at row 0, column 1.
        if(GameUtil.smallScreen)
        {
            if(selected > 11)
            {
                pageIndex = selected - 12;
                firstId = 12;
            } else
            if(selected > 5 && selected <= 11)
            {
                pageIndex = selected - 6;
                firstId = 6;
            } else
            {
                pageIndex = selected;
            }
        }else if(selected > 8 && compact)
        {
            pageIndex = selected - 9;
            firstId = 9;
        } else
        {
            pageIndex = selected;
        }
        // The column comes from selected % 3, which matches pageIndex % 3 because every page
        // starts at a multiple of 3.
        painter.drawBorderedRect(originX-5 + selected % 3 * space,originY-5-7 + pageIndex/3* (space+spacing), 36, 36+ 4,0xFFFA76,0xFFFFFF);
        // Rows drawn per page are 2 on small screens, 3 in compact mode and 6 otherwise, and ids
        // at or beyond faceCount are skipped.
        int iterations = 3;
        if(GameUtil.smallScreen)
            iterations = 2;
        else if(!compact) {
            iterations = 6;
        }
        for(int row = 0; row < iterations; row++)
        {
            for(int col = 0; col < 3; col++)
            {
                int id;
                if((id = row * 3 + col + firstId) < GameUtil.faceCount)
                {
                    drawImageFrame(originX + col * space, originY + row * (space + spacing) - 7, id);
                }
            }
        }
        // The scroll bar only appears in compact mode, which is the only mode apart from small
        // screens that pages the grid.
        if(compact)
            drawScrollBar((originY-19)+10, contentY-10-2);

    }
    private void drawScrollBar(int startY, int endY){
        // The track spans the given range less 22 pixels, or less 2 on small screens. The thumb is
        // a half or a third of the track, and segmentIndex picks its slot: with a 100-pixel track,
        // selected 10 on a normal screen gives thumb height 50 and segment 1, so the thumb starts
        // 50 pixels down.
        int totalHeight = (endY - startY)-22;
        if(GameUtil.smallScreen) {
            totalHeight = (endY - startY)-2;
        }
        int barHeight = totalHeight >> 1;
        if(GameUtil.smallScreen) {
            barHeight = totalHeight / 3;
        }
        int segmentIndex = selected / (GameUtil.smallScreen?6:9);
        painter.fillRect(painter.getWidth() - 6, startY, 4, totalHeight, 0);
        painter.fillRect(painter.getWidth() - 6 + 1, startY + segmentIndex * barHeight, 2, barHeight - 2, 0xD1BF92);
    }

    private void drawStats(int y){
        int spacing = 20;
        y-=5;
        painter.drawTextList(painter.wrapTextTracked(Localizer.lookupString(118), panelWidth, (byte)3), painter.getCenterX(), y, (byte)3,
                17);
        y +=  35;
        int valueX = painter.getWidth() - 24;
        int columnX=this.itemWidth;
        // Labels come from itemIds[2] to itemIds[4], in the same order as the power, spin and
        // control values below.
        for(int i = 0; i < 3; i++)
            drawLabeledItem(Localizer.lookupString(itemIds[2 + i]), columnX, y + i * itemSpacing, i == selected, spacing, (byte)3, false);

        drawStat(valueX, y, character.power, 0);
        drawStat(valueX, y, character.spin, 1);
        drawStat(valueX, y, character.control, 2);
        y += 5 + itemSpacing * 3;
        // String 120 frames the remaining count in quotes; once no points remain, string 119 is
        // used instead.
        String s = (new StringBuffer()).append(Localizer.lookupString(120)).append(" '").append(((character.bonusPoints))).append("' ").append(Localizer.lookupString(121)).toString();
        if(character.bonusPoints <= 0)
            s = (new StringBuffer()).append(Localizer.lookupString(119)).append(" '").append(((character.bonusPoints))).append("' ").append(Localizer.lookupString(121)).toString();
        painter.wrapText(s, panelWidth, (byte)3);
        painter.drawItems(painter.getCenterX(), y, (byte)3, 17);
    }

    private void drawStat(int x, int baseY, byte val, int index)
    {
        // The selected row uses font 2 and the others font 3, so the vertical text offset is taken
        // per row.
        int textOffset = painter.getTextOffset(index != selected? (byte)3:(byte)2);
        byte min = 0;
        int max = 0;
        if(index == 0)
        {
            min = minPower;
            max = 10;
        }
        if(index == 1)
        {
            min = minSpin;
            max = 10;
        }
        if(index == 2)
        {
            min = minControl;
            max = 10;
        }
        int y = baseY + itemSpacing * index;
        painter.drawTextChoice((new StringBuffer()).append("").append(val).toString(), (byte)2, (byte)3, x, y - textOffset, 17, index == selected);
        // The last two flags report whether the value sits above its minimum and below the cap of
        // 10, so that an arrow can be omitted at either end.
        painter.drawAnimatedArrow(x, y - textOffset - 0, 36, index != selected? 0xC1C1C1 : 0xFF6B6B, index == selected, val != min, val != max);
    }

    private void drawAppearance(int originX, int y){
        int columnX = this.itemWidth;
        int rowY;
        int labelX;
        int arrowWidth;
        int arrowHeight;
        int verticalOffset;
        // layout depends on the canvas width
        if(App.instance.screenWidth > 208)
        {
            rowY = y + 42;
            labelX = originX + 176;
            arrowWidth = 46;
            arrowHeight = 70;
            verticalOffset = 0;
        } else
        if(App.instance.screenWidth > 176)
        {
            rowY = y + 42;
            labelX = originX + 166;
            arrowWidth = 46;
            arrowHeight = 70;
            verticalOffset = 0;
        } else
        if(App.instance.screenWidth > 132)
        {
            rowY = y + 42;
            labelX = originX + 128 + 10;
            arrowWidth = 46;
            arrowHeight = 70;
            verticalOffset = 0;
        } else
        {
            y -= ScreenPainter.getLineHeight((byte)3) - 2;
            rowY = y + ScreenPainter.getLineHeight((byte)3) + 6;
            labelX = painter.getWidth() - 30;
            columnX -= 2;
            arrowWidth = 32;
            arrowHeight = 54;
            verticalOffset = 1;
        }
        painter.drawTextAligned(Localizer.lookupString(122), painter.getCenterX(), y, (byte)3, 17);
        int textOffset = painter.getTextOffset((byte)2);
        for(int j = 0; j < 2; j++) {
            drawLabeledItem(Localizer.lookupString(itemIds[5 + j]), columnX, rowY + j * itemSpacing, j == selected, 20, (byte)3, false);
            // The gender row passes arrowHeight and the ball row passes arrowWidth as the arrow's
            // size argument.
            painter.drawAnimatedArrowDefault(labelX, rowY + j * itemSpacing - textOffset - verticalOffset, j == 0? arrowHeight : arrowWidth, j != selected ? 0xC1C1C1 : 0xFF6B6B, j == selected);
        }

        textOffset = painter.getTextOffset(0 != selected? (byte)3 : (byte)2);
        // String id 134 + sex selects 134 for sex 0 and 135 for sex 1.
        painter.drawTextChoice(Localizer.lookupString(134 + character.sex), (byte)2, (byte)3, labelX, rowY + 0 * itemSpacing - textOffset, 17, 0 == selected);
        textOffset = painter.getTextOffset(1 != selected? (byte)3 : (byte)2);
        painter.drawTextChoice(Game.levelCodes[character.ballWeight], (byte)2, (byte)3, labelX, rowY + 1 * itemSpacing - textOffset, 17, 1 == selected);
        // Only while the gender row is selected, a dialog is drawn below the two rows, with the
        // text chosen by 203 + sex and titled with the same gender string.
        if(selected == 0)
        {
            painter.wrapTextTracked(Localizer.lookupString(203 + character.sex), painter.getWidth() - 5, (byte)5);
            painter.drawDialog(Localizer.lookupString(134 + character.sex), margin, (rowY + 2 * itemSpacing) - 5);
        }
    }

    private void drawNameEntry(int y){
        // clearInput is only set when state 4 is entered, and from then on checkInputTimeout(0)
        // runs on every draw of this step.
        if(clearInput)
            GameUtil.checkInputTimeout(0);
        painter.drawTextAligned(Localizer.lookupString(115), painter.getCenterX(), y, (byte)3, 17);
        y += 30;
        painter.drawTextAligned(Localizer.lookupString(116), painter.getCenterX(), y, (byte)3, 17);
        int barHeight = 12;
        y += 14;
        int textY = (y + 6) - painter.getTextOffset((byte)2) + 1;
        int fontHeight = ScreenPainter.getLineHeight((byte)2);
        int barWidth = 150;
        painter.drawBorderedRect(painter.getCenterX() - barWidth / 2, y, barWidth, barHeight, 0xD1BF92, 0xFFFFFF);
        // While the warning is up, string 115 replaces the typed text and the left soft key label
        // is blanked.
        if(emptyWarning)
        {
            setSoftKeyTexts("", "", Screen.rightKeyLabel);
            painter.drawTextAligned(Localizer.lookupString(115), painter.getCenterX(), textY, (byte)2, 17);
        } else
        {
            setSoftKeyTexts(Localizer.lookupString(154), "", Screen.rightKeyLabel);
            // The cursor flips on every draw, so it blinks at the frame rate.
            cursorOn = cursorOn ? false : true;
            int cursorX = 0;
            if(inputText != null && inputText.length() > 0)
            {
                painter.drawTextAligned(inputText, painter.getCenterX()+6, textY, (byte)2, 17);
                // The text is centred at centerX + 6, and the cursor is placed at centerX +
                // cursorX / 2. For text 40 pixels wide, cursorX becomes 52 and the cursor lands at
                // centerX + 26, right at the end of the text. With no text the cursor sits at the
                // centre.
                cursorX = ScreenPainter.getTextWidth((byte)2, inputText);
                if(cursorX > 0)
                    cursorX += 12;
                else
                    cursorX = -6;
            }
            int cursorColor = 0x84E1E7;
            if(cursorOn)
                cursorColor = 0x000000;
            painter.fillRect((painter.getCenterX() + cursorX / 2), textY + fontHeight - 4, 6, 2, cursorColor);
            painter.drawTextAligned((new StringBuffer()).append(Localizer.lookupString(193)).append(" 8 ").append(Localizer.lookupString(194)).toString(), painter.getCenterX(), (y + barHeight) + 20, (byte)3, 17);
        }
    }

    private void drawConfirm(int originY){
        // While confirming, a yes/no question replaces the summary; otherwise the profile details
        // are drawn, 13 pixels lower except on small screens.
        if(confirming)
        {
            setSoftKeyTexts(Localizer.lookupString(95), "", Localizer.lookupString(94));
            painter.drawTextAligned(Localizer.lookupString(123), painter.getCenterX(), painter.getCenterY() - 10, (byte)3, 17);
        } else
        {
            setSoftKeyTexts(Localizer.lookupString(157), "", Screen.rightKeyLabel);
            drawDetails(character, GameUtil.smallScreen ? originY : originY+13, false);
        }
    }

    /**
     * Lower bounds for the three stats, set by resetStats and shared by handleStatKey and
     * drawStat.
     */
    public byte minPower = 8;
    public byte minSpin = 7;
    public byte minControl = 7;
    public byte state = 1;
    public PlayerProfile character;
    public boolean confirming = false;
    /**
     * True only for a randomly generated profile; it decides where back from the summary leads.
     */
    public boolean generated = false;
    public boolean clearInput = false;
    public boolean emptyWarning = false;
    public boolean cursorOn = false;
    public String inputText = null;
    /**
     * Defaults to true, so only wide screens taller than 300 pixels ever turn compact mode off.
     */
    public boolean compact = true;
}
