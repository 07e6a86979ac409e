/*
 * Draws every screen of a note-lane music game onto a MIDP Graphics: logo, title, main menu, song
 * select, the intro sequence, the playfield with falling notes and score, the pause, results,
 * loading, tutorial and trial-end screens. Each public paint method reads the single GameScreen
 * given to the constructor and draws one screen. Shared helpers supply the scrolling grid, the
 * stage backgrounds, outlined text and soft-key labels. Painting is not free of side effects: the
 * typewriter helper advances game.charPos, the intro pass toggles introParticles.inPlay, and the
 * digit counters are given new values each frame. Blinking is done by testing
 * GameScreen.frameCounter modulo small periods rather than by keeping timers here.
 */
package unnamed;

import Control.GameScreen;
import Control.Draw;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps no drawing state of its own; all positions, indices and frames come from the GameScreen
 * fields at the moment each paint method runs.
 */
public final class ScreenPainter implements Painter {
    
    /** 游戏核心引用 */
    private GameScreen game;
    
    /**
     * The screen must not be null, because every paint method reads its fields on the first call.
     */
    public ScreenPainter(GameScreen screen) {
        this.game = screen;
    }
   
   /** 绘制LOGO文字 */
    public final void paintLogo(Graphics g) {
        // drawOutlinedText sets its own colours and font, so the word ends up in smallFont with a
        // black outline and white fill, 30 px above the vertical centre.
        String logoText = "LOGO";
        g.setColor(0xFFFFFF);
        g.setFont(Draw.defaultFont);
        drawOutlinedText(g, logoText, Draw.screenWidth / 2, Draw.screenHeight / 2 - 30, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
    }
    
    /** 绘制主菜单及其子页面 */
    public final void paintMainMenu(Graphics g) {
        // Layer order matters: the full-screen background goes first, then the grid outlines on
        // top of it, then the bottom-left image anchored to the screen bottom so it covers the
        // grid.
        g.drawImage(game.menuImages[0], 0, 0, 0);
        drawGrid(g);
        g.drawImage(game.menuImages[13], 0, Draw.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // Blink periods differ so the two images flicker out of step: the first shows on 8 of
        // every 20 frames (remainders 0..7), the second on 11 of every 30 (remainders 0..10).
        if (GameScreen.frameCounter % 20 <= 7) {
            g.drawImage(game.menuImages[11], Draw.screenWidth / 2 + 20, Draw.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (GameScreen.frameCounter % 30 <= 10) {
            g.drawImage(game.menuImages[12], Draw.screenWidth, Draw.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        }
        
        // menuLevel picks the page. Level 0 is the orbit menu, 1 the saved-record page, 2 the
        // volume page, 3 paged help text, 4 the about text and 5 an empty framed page; any other
        // value draws only the shared background.
        switch (game.menuLevel) {
            case 0:
                g.drawImage(game.menuImages[1], Draw.screenWidth / 2, Draw.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                // The loop starts at 1, so orbitPositions[0] is not drawn here, and slot i belongs
                // to menu entry i-1.
                for (int i = 1; i < game.orbitPositions.length; i++) {
                    g.drawImage(game.menuImages[2], game.orbitPositions[i][0], game.orbitPositions[i][1], 0);
                    // The highlight shows only while nothing is moving (moveDirection and
                    // pendingAnim both -1), on the selected entry, and blinks on 7 of every 10
                    // frames.
                    if (game.moveDirection == -1 && game.pendingAnim == -1 && GameScreen.frameCounter % 10 < 7 && game.menuIndex == i - 1) {
                        g.drawImage(game.menuImages[10], game.orbitPositions[i][0], game.orbitPositions[i][1], 0);
                    }
                    // The icon is centred on the slot image, so its size sets the centre for every
                    // entry.
                    int centerX = game.orbitPositions[i][0] + game.menuImages[2].getWidth() / 2;
                    int centerY = game.orbitPositions[i][1] + game.menuImages[2].getHeight() / 2;
                    // Each variant has two consecutive icon sets, one for the selected entry and
                    // one for the rest, and the entry offset i-1 is added. With variant 0 and i=2
                    // the selected icon is menuImages[15] and the plain one menuImages[4]; with
                    // any other variant they are [25] and [22].
                    int imgIdx = game.variant == 0 ? (i - 1 == game.menuIndex ? 14 : 3) : (i - 1 == game.menuIndex ? 24 : 21);
                    g.drawImage(game.menuImages[imgIdx + i - 1], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
                
                if (game.variant != 0) {
                    drawSoftKey(g, (byte) 0);
                }
                break;
            case 1:
                // The record page has four slot bars. The first is centred at y 70 and the others
                // at 80+45*i, giving 125, 170 and 215.
                Draw.drawFrame(g, game.menuButtonImages, 20, 35, Draw.screenWidth - 40, 240);
                g.drawImage(game.menuImages[1], 0, Draw.screenHeight + 10, Graphics.BOTTOM | Graphics.LEFT);
                for (int i = 0; i < 4; i++) {
                    if (i != 0) {
                        g.drawImage(game.menuImages[28], Draw.screenWidth / 2, 80 + i * 45, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        g.drawImage(game.menuImages[28], Draw.screenWidth / 2, 70, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                Draw.drawOutlinedText(g, game.menuTitles[game.subMenuIndex], Draw.screenWidth / 2, 62, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "姓名 ：", 45, 116, 0, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, game.playerNames[game.subMenuIndex], 138, 117, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "等级 ：", 45, 161, 0, 0x000000, 0xFFFFFF, Draw.smallFont);
                // savedInts stores two ints per save slot: the difficulty index at 2*slot and the
                // score at 2*slot+1. Slot 1 reads savedInts[2] for the level name and savedInts[3]
                // for the score.
                Draw.drawOutlinedText(g, game.difficultyNames[game.savedInts[game.subMenuIndex << 1]], 138, 162, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "得分 ：", 45, 206, 0, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, Integer.toString(game.savedInts[(game.subMenuIndex << 1) + 1]), 138, 207, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                
                // The pair of markers blinks on 4 of every 7 frames. The same image is drawn
                // directly at x 60 and through Draw.drawImageStrip at x 174.
                if (GameScreen.frameCounter % 7 < 4) {
                    g.drawImage(game.menuImages[27], 60, 64, 0);
                    Draw.drawImageStrip(g, game.menuImages[27], 174, 64, 0);
                }
                
                drawSoftKey(g, (byte) 0);
                break;
            case 2:
                Draw.drawFrame(g, game.menuButtonImages, 20, Draw.screenHeight / 2 - 100, Draw.screenWidth - 40, 180);
                g.drawImage(game.menuImages[1], 0, Draw.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                Draw.drawOutlinedText(g, "游 戏 设 置", Draw.screenWidth / 2, 80, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                
                g.setColor(0xFFFFFF);
                // volume/20 gives the number of filled bars. A volume of 60 fills bars 0 to 2.
                // Each filled rect sits 2 px inside its outline: for i=2 the outline is at x 110,
                // y H-150, 18x40, and the fill at x 112, y H-148, 15x37.
                for (int i = 0; i < game.volume / 20; i++) {
                    g.fillRect(50 + i * 30 + 2, Draw.screenHeight - 130 - i * 15 + 12, 15, i * 15 + 7);
                }
                // Five outlines are always drawn, each 30 px further right and 15 px taller, and
                // all share the same bottom edge, which gives a rising staircase.
                for (int i = 0; i < 5; i++) {
                    g.drawRect(50 + i * 30, Draw.screenHeight - 130 - i * 15 + 10, 18, i * 15 + 10);
                }
                
                drawSoftKey(g, (byte) 0);
                break;
            case 3:
                Draw.drawFrame(g, game.menuButtonImages, 10, 10, Draw.screenWidth - 20, Draw.screenHeight - 20 - 10);
                g.drawImage(game.menuImages[1], -10, Draw.screenHeight + 10, Graphics.BOTTOM | Graphics.LEFT);
                g.setFont(Draw.smallFont);
                // Shows the current help page at (35, 30), passing dialogWidth to drawMarkupChars.
                // The indicator below adds 1 to textPageOffset so the first page reads as 1 of
                // totalPages.
                Draw.drawMarkupChars(g, game.helpLines[game.textPage], 35, 30, game.dialogWidth, 0xFFE7B9);
                Draw.drawOutlinedText(g, "←" + (game.textPageOffset + 1) + "/" + game.totalPages + "→", Draw.screenWidth / 2 + 10, Draw.screenHeight - 47, Graphics.HCENTER | Graphics.TOP, 0x000000, 0x00ffff, Draw.smallFont);
                
                drawSoftKey(g, (byte) 0);
                break;
            case 4:
                Draw.drawFrame(g, game.menuButtonImages, 20, Draw.screenHeight / 2 - 100, Draw.screenWidth - 40, 180);
                g.drawImage(game.menuImages[1], 0, Draw.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                Draw.drawOutlinedText(g, "游 戏 关 于", Draw.screenWidth / 2, 80, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "游戏名称:炫酷乐团之", Draw.screenWidth / 2, 100, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "华丽蜕变", Draw.screenWidth / 2, 120, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "公司名称:示例游戏", Draw.screenWidth / 2, 140, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "开发工作室", Draw.screenWidth / 2, 160, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "邮箱:contact@studio.example", Draw.screenWidth / 2, 180, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                Draw.drawOutlinedText(g, "电话:000－00000000", Draw.screenWidth / 2, 200, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                
                drawSoftKey(g, (byte) 0);
                break;
            case 5:
                // Level 5 draws only the frame, the corner image and the back label.
                Draw.drawFrame(g, game.menuButtonImages, 20, Draw.screenHeight / 2 - 100, Draw.screenWidth - 40, 180);
                g.drawImage(game.menuImages[1], 0, Draw.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                
                drawSoftKey(g, (byte) 0);
                break;
        }
    }

    /** 绘制玩家对话框 */
    public final void paintDialog(Graphics g) {
        // dialogType 6 gets a narrower 70 px box holding only the message. Every other type gets a
        // wider 120 px box with the two answer labels.
        if (game.dialogType == 6) {
            Draw.drawFrame(g, game.menuButtonImages, 50, Draw.screenHeight / 2 - 60, Draw.screenWidth - 100, 70);
            g.setColor(0xFFFFFF);
            g.setFont(Draw.defaultFont);
            Draw.drawOutlinedText(g, game.dialogText, Draw.screenWidth / 2, Draw.screenHeight / 2 - 40, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
        } else {
            Draw.drawFrame(g, game.menuButtonImages, 20, Draw.screenHeight / 2 - 60, Draw.screenWidth - 40, 120);
            g.setColor(0xFFFFFF);
            g.setFont(Draw.defaultFont);
            Draw.drawOutlinedText(g, game.dialogText, Draw.screenWidth / 2, Draw.screenHeight / 2 - 40, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
            
            // The first label is left-aligned at x 40 and the second right-aligned 40 px from the
            // right edge, both with their bottom at 45 px below the centre.
            String[] options = {"是", "否"};
            Draw.drawOutlinedText(g, options[0], 40, Draw.screenHeight / 2 + 45, Graphics.LEFT | Graphics.BOTTOM, 0x000000, 0xFFFFFF, Draw.smallFont);
            Draw.drawOutlinedText(g, options[1], Draw.screenWidth - 40, Draw.screenHeight / 2 + 45, Graphics.RIGHT | Graphics.BOTTOM, 0x000000, 0xFFFFFF, Draw.smallFont);
        }
    }
    
    /** 绘制开场过场动画，或游戏画面与对话 */
    public final void paintStory(Graphics g) {
        // A non-negative introState means the intro sequence is playing. A negative value means
        // play is under way, and the lower dialogue panel is drawn instead.
        if (game.introState >= 0) {
            // 过渡动画
            if (game.introState == 0) {
                // 文字展示
                if (game.cartoonImages != null) {
                    g.drawImage(game.cartoonImages[2], Draw.screenWidth / 2 - (game.cartoonImages[2].getWidth() / 2), Draw.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
                // Fades the scene in. alphaLevels is read from its last entry backwards as
                // introTimer grows. With 5 levels, timer 0 uses index 4 and timer 3 uses index 1;
                // from timer 4 on no overlay is drawn.
                if (game.introTimer < Draw.alphaLevels.length - 1) {
                    Draw.drawBufferTiles(g, 0, 0, Draw.screenWidth, Draw.screenHeight, Draw.alphaLevels[Draw.alphaLevels.length - 1 - game.introTimer]);
                }
                g.setColor(0xFFFFFF);
                Font font = Draw.smallFont;
                if (game.introTexts != null) {
                    // While introIndex is below length-4, one caption line is drawn at y 60 and
                    // only the top 80 px band is overlaid, before the particles. After that, the
                    // particles are drawn first and then a full-screen overlay, so the fade covers
                    // them as well.
                    if (game.introIndex < game.introTexts.length - 4) {
                        // A negative introIndex skips the caption, but the top band overlay and
                        // the particles are still drawn.
                        if (game.introIndex >= 0) {
                            drawOutlinedText(g, game.introTexts[game.introIndex], Draw.screenWidth / 2, 60, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x000000, font);
                        }
                        Draw.drawBufferTiles(g, 0, 0, Draw.screenWidth, 80, Draw.alphaLevels[game.introStep]);
                        if (game.introParticles != null) {
                            // The particles are painted twice per frame, the second time with inPlay
                            // set. The flag is cleared afterwards so the next frame starts again
                            // with the first pass.
                            game.introParticles.draw(g);
                            game.introParticles.inPlay = true;
                            game.introParticles.draw(g);
                            game.introParticles.inPlay = false;
                        }
                    } else {
                        if (game.introParticles != null) {
                            game.introParticles.draw(g);
                            game.introParticles.inPlay = true;
                            game.introParticles.draw(g);
                            game.introParticles.inPlay = false;
                        }
                        Draw.drawBufferTiles(g, 0, 0, Draw.screenWidth, Draw.screenHeight, Draw.alphaLevels[game.introStep]);
                    }
                }
            } else if (game.introState == 1) {
                // 图片闪烁展示
                if (game.introTimer != 0) {
                    if (game.introData != null && game.cartoonImages != null) {
                        // x comes from introData[1] for the current introIndex. Every image is
                        // centred vertically using the height of cartoonImages[0], so images of
                        // other heights are not truly centred.
                        g.drawImage(game.cartoonImages[game.introSubIndex], game.introData[1][game.introIndex], Draw.screenHeight / 2 - (game.cartoonImages[0].getHeight() / 2), 0);
                    }
                    // Only at introTimer 3 is a fadeColors overlay added. introTimer 0 draws
                    // nothing in this state.
                    if (game.introTimer == 3) {
                        Draw.drawBufferTiles(g, 0, 0, Draw.screenWidth, Draw.screenHeight, Draw.fadeColors[game.introStep]);
                    }
                }
            } else if (game.introState == 2) {
                // 过渡动画
                Draw.fillArea(g, 0xFFFFFF, Draw.screenWidth, Draw.screenHeight);
                g.setColor(0x000000);
                // Two black bars leave a 70 px white band across the centre. introData[2] pushes
                // them apart: with 10, the top bar spans y -10 to H/2-45 and the bottom bar starts
                // at H/2+45.
                if (game.introTimer != 2 && game.introData != null) {
                    g.fillRect(0, -game.introData[2][game.introSubIndex], Draw.screenWidth, Draw.screenHeight / 2 - 35);
                    g.fillRect(0, Draw.screenHeight / 2 + 35 + game.introData[2][game.introSubIndex], Draw.screenWidth, Draw.screenHeight / 2);
                }
                if (game.introTimer >= 1) {
                    // Draws introTexts[5] to [7], so the array must hold at least 8 lines. The
                    // block starts at H/2-(length-6)*lineHeight+10. For 9 lines and a lineHeight
                    // of 16 the first line is at H/2-38, then each line is 16 px lower.
                    for (int i = 0; i < 3; i++) {
                        int y = Draw.screenHeight / 2 - (game.introTexts.length - 6) * Draw.lineHeight + i * Draw.lineHeight + 10;
                        drawOutlinedText(g, game.introTexts[i + 5], Draw.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x000000, Draw.smallFont);
                    }
                    // At introTimer 2 the bars close in over the text: introData[3] grows the top
                    // bar downward and moves the bottom bar up. A value of 35 makes both meet at
                    // the centre line.
                    if (game.introTimer == 2 && game.introData != null) {
                        g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight / 2 - 35 + game.introData[3][game.introSubIndex]);
                        g.fillRect(0, Draw.screenHeight / 2 + 35 - game.introData[3][game.introSubIndex], Draw.screenWidth, Draw.screenHeight);
                    }
                }
            }
            // Every intro state shows the skip label at the bottom right.
            drawSoftKey(g, (byte) 3);
        } else {
            // 游戏进行中，绘制音符和HUD
            if (game.stage == 0) {
                // paintPlayfield draws the background itself before the lanes.
                paintPlayfield(g);
            } else {
                // Stages other than 0 get only the background behind the dialogue, with no lanes,
                // notes or HUD.
                drawBackground(g);
            }
            // The panel grows with helpSubIndex. At 0 it starts at H-61 and is 40 px tall; at 2 it
            // starts at H-81 and is 80 px tall.
            Draw.drawBox(g, 0, Draw.screenHeight - (60 + game.helpSubIndex * 10) - 1, Draw.screenWidth, 40 + game.helpSubIndex * 20, (byte) 9);
            // imgWidth stays 0 when there are no head images or the help index is past the end.
            // The slide offsets then collapse to the screen edge.
            int imgWidth = 0;
            if (game.helpIndex < game.helpKinds.length && game.headImages != null) {
                imgWidth = game.headImages[game.helpKinds[game.helpIndex]].getWidth();
            }
            if (game.helpIndex < game.helpKinds.length) {
                int x = 0;
                // Kind 1 slides its head in from the right edge and sets its text on the left.
                // Other kinds slide in from the left and set text from x 117. With a 100 px head,
                // step 1 shows half of it (x = W-50 or x = -50), and step 2 shows it fully, which
                // is also when the text begins.
                if (game.helpKinds[game.helpIndex] == 1) {
                    x = Draw.screenWidth - game.helpSubIndex * (imgWidth / 2);
                    if (game.helpSubIndex == 2) {
                        drawTypewriterText(g, game.helpLines, 4, Draw.screenHeight - game.textMarginY, Draw.screenWidth - 103, game.textHeight, 0);
                    }
                } else {
                    x = -imgWidth + game.helpSubIndex * (imgWidth / 2);
                    if (game.helpSubIndex == 2) {
                        drawTypewriterText(g, game.helpLines, 117, Draw.screenHeight - game.textMarginY, Draw.screenWidth - 117, game.textHeight, 0);
                    }
                }
                // Only kinds 0 and 1 have a head image. Higher kinds get the panel and text but no
                // picture.
                if (game.headImages != null && game.helpIndex < game.helpKinds.length && game.helpKinds[game.helpIndex] < 2) {
                    g.drawImage(game.headImages[game.helpKinds[game.helpIndex]], x, Draw.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
    }
    
    /** 绘制打字机文本 */
    private void drawTypewriterText(Graphics g, String[] texts, int x, int y, int width, int height, int speed) {
        // Advances the shared charPos only while lineStep is non-zero: one character per call when
        // speed is 0, or one on each frame whose counter is a multiple of speed. Speed 2 adds a
        // character every other frame. charPos is clamped to the line length, so a finished line
        // stays fully shown. The prefix of texts[linePos] up to charPos is then drawn in
        // smallFont.
        if (game.lineStep != 0 && texts != null) {
            if (speed == 0 || GameScreen.frameCounter % speed == 0) {
                game.charPos++;
            }
            if (game.charPos > texts[game.linePos].length()) {
                game.charPos = texts[game.linePos].length();
            }
        }
        g.setFont(Draw.smallFont);
        Draw.drawMarkupChars(g, texts[game.linePos].substring(0, game.charPos), x, y, width, 0xFFE7B9);
    }
    
    /** 绘制菜单 */
    public final void paintPauseMenu(Graphics g) {
        // The frame is drawn for every level. Levels with no case here, such as 1, show only the
        // empty frame.
        Draw.drawFrame(g, game.menuButtonImages, 20, 40, Draw.screenWidth - 40, Draw.screenHeight - 80);
        
        switch (game.menuLevel) {
            case 0:
                // Items are spaced two line heights apart starting at y 80. With a lineHeight of
                // 16, item 2 sits at y 144. The selected item swaps to a white outline with a
                // coloured fill.
                for (int i = 0; i < game.pauseMenuItems.length; i++) {
                    if (i == game.menuIndex) {
                        Draw.drawOutlinedText(g, game.pauseMenuItems[i], Draw.screenWidth / 2, 80 + i * (Draw.lineHeight << 1), Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0xC555F9, Draw.smallFont);
                    } else {
                        Draw.drawOutlinedText(g, game.pauseMenuItems[i], Draw.screenWidth / 2, 80 + i * (Draw.lineHeight << 1), Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                    }
                }
                break;
            // The same volume staircase as the main menu's settings page, drawn inside the pause
            // frame.
            case 2:
                Draw.drawOutlinedText(g, "游 戏 设 置", Draw.screenWidth / 2, 80, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
                g.setColor(0xFFFFFF);
                for (int i = 0; i < game.volume / 20; i++) {
                    g.fillRect(50 + i * 30 + 2, Draw.screenHeight - 130 - i * 15 + 12, 15, i * 15 + 7);
                }
                for (int i = 0; i < 5; i++) {
                    g.drawRect(50 + i * 30, Draw.screenHeight - 130 - i * 15 + 10, 18, i * 15 + 10);
                }
                drawSoftKey(g, (byte) 0);
                break;
            case 3:
                // The help page repeats the main-menu layout, but with a frame 10 px taller and
                // the page indicator 12 px lower and centred without the 10 px shift.
                Draw.drawFrame(g, game.menuButtonImages, 10, 10, Draw.screenWidth - 20, Draw.screenHeight - 20);
                g.setFont(Draw.smallFont);
                Draw.drawMarkupChars(g, game.helpLines[game.textPage], 35, 30, game.dialogWidth, 0xFFE7B9);
                Draw.drawOutlinedText(g, "←" + (game.textPageOffset + 1) + "/" + game.totalPages + "→", Draw.screenWidth / 2, Draw.screenHeight - 35, Graphics.HCENTER | Graphics.TOP, 0x000000, 0x00ffff, Draw.smallFont);
                drawSoftKey(g, (byte) 0);
                break;
        }
    }
    
    /** 绘制天空/音符轨道 */
    public final void paintPlayfield(Graphics g) {
        // Each noteLanes row gives a lane button: [6] and [1] are its centre x and y, [2] and [3]
        // its size, [5] whether the cap drops 1 px, [7] whether a marker is shown and [4] the
        // marker variant.
        drawBackground(g);
        for (int i = 0; i < game.noteLanes.length; i++) {
            int offset = game.noteLanes[i][5] == 0 ? 1 : 0;
            int xPos = game.noteLanes[i][6] - game.noteLanes[i][2] / 2;
            int yPos = game.noteLanes[i][1] - game.noteLanes[i][3] / 2;
            // Each lane owns two consecutive buttonImages, a base at 2*i and a cap at 2*i+1. The
            // cap is drawn 3 px right of the base. Lane 2 uses images 4 and 5.
            g.drawImage(game.buttonImages[i << 1], xPos, yPos, 0);
            g.drawImage(game.buttonImages[(i << 1) + 1], xPos + 3, yPos + offset, 0);
            if (game.noteLanes[i][7] == 0) {
                int markerW = game.buttonImages[6].getWidth();
                int markerH = game.buttonImages[6].getHeight();
                // Markers come in groups of four per activeLane, starting at buttonImages[6].
                // activeLane 1 with variant 2 picks [12]. The marker is centred with the size of
                // buttonImages[6] and raised 3 px.
                g.drawImage(game.buttonImages[6 + (game.activeLane << 2) + game.noteLanes[i][4]], game.noteLanes[i][6] - markerW / 2, game.noteLanes[i][1] - markerH / 2 - 3, 0);
            }
        }
        
        if (game.fallingItems != null) {
            for (int i = 0; i < game.fallingItems.size(); i++) {
                Control.FrameAnimator anim;
                // Only animators whose phase is 0 are drawn as notes. Any other phase is skipped
                // here.
                if ((anim = (Control.FrameAnimator) game.fallingItems.elementAt(i)).phase == 0) {
                    // noteImages holds five images per lane: lane 2 with size step 3 gives
                    // noteImages[13]. The image is centred on x plus xOffset.
                    int idx = (anim.lane * 5) + anim.sizeStep;
                    if (GameScreen.noteImages != null && GameScreen.noteImages[idx] != null) {
                        g.drawImage(GameScreen.noteImages[idx], anim.x - (GameScreen.noteImages[idx].getWidth() / 2) + anim.xOffset, anim.y, 0);
                    }
                }
            }
        }
        // While the entry animation runs (songStarted 0), two images move apart by
        // animFrameTable. They come from table rows 5/6 until stageStarted is set, then rows 8/9.
        if (game.songStarted == 0) {
            if (game.stageStarted == 0) {
                g.drawImage(game.wzImages[game.noteActionTable[5][0]], Draw.screenWidth / 2 - 30 - game.animFrameTable[0][game.animFrameIndex], Draw.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(game.wzImages[game.noteActionTable[6][0]], Draw.screenWidth / 2 + 30 + game.animFrameTable[0][game.animFrameIndex], Draw.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(game.wzImages[game.noteActionTable[8][0]], Draw.screenWidth / 2 - 30 - game.animFrameTable[0][game.animFrameIndex], Draw.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(game.wzImages[game.noteActionTable[9][0]], Draw.screenWidth / 2 + 30 + game.animFrameTable[0][game.animFrameIndex], Draw.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            if (game.noteAction >= 0) {
                // noteAction selects the judgement image, drawn centred at y 165. A negative value
                // hides it together with the combo count.
                g.drawImage(game.wzImages[game.noteAction], Draw.screenWidth / 2, 165, Graphics.HCENTER | Graphics.VCENTER);
                // The combo count is skipped when lastJudgement is 3 or -1.
                if (game.lastJudgement != 3 && game.lastJudgement != -1) {
                    if (game.noteMode != 0) {
                        g.drawImage(game.wzImages[game.noteActionTable[4][0]], Draw.screenWidth / 2, 86, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    // setValueAt changes the shared counter every frame just before it is painted.
                    game.digitCounters[0].setValueAt(game.currentCombo, 124, 115);
                    game.digitCounters[0].draw(g);
                }
            }
            // The score counter is set again on every frame to the current score at (W-5, 2)
            // before it is drawn.
            game.digitCounters[1].setValueAt(game.score, Draw.screenWidth - 5, 2);
            game.digitCounters[1].draw(g);
            if (game.noteMode == 0) {
                // In noteMode 0 wzImages[19] bobs vertically by showTimeOffsets[showTimeStep]
                // around y 86.
                g.drawImage(game.wzImages[19], Draw.screenWidth / 2, 86 - game.showTimeOffsets[game.showTimeStep], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        // The meter is an 80 px track with a fill of 80*comboMeter/100 px. A value of 50 fills 40
        // px, and the full 80 px is reached at 100.
        g.setColor(0x44225F);
        g.fillRect(14, 2, 80, 15);
        g.setColor(0x9C0CA6);
        g.fillRect(14, 2, 80 * game.comboMeter / 100, 15);
        // When full, the bar flashes: frames divisible by 3 use one colour, other frames divisible
        // by 5 use a second colour, and all remaining frames keep the base fill. Frame 15 matches
        // the 3 test first.
        if (game.comboMeter == 100) {
            if (GameScreen.frameCounter % 3 == 0) {
                g.setColor(0xED09EA);
                g.fillRect(14, 2, 80 * game.comboMeter / 100, 15);
            } else if (GameScreen.frameCounter % 5 == 0) {
                g.setColor(0xFA4015);
                g.fillRect(14, 2, 80 * game.comboMeter / 100, 15);
            }
        }
        g.drawImage(game.wzImages[game.noteActionTable[10][0]], 2, 0, 0);
        // Only screenState 4 adds the song title, the back and system labels and the hint. The
        // title lookup is bounds-checked against both arrays first.
        if (game.screenState == 4) {
            if (game.selectedLevels != null && game.selectedIndex < game.selectedLevels.length && game.selectedLevels[game.selectedIndex] < game.menuTitles.length) {
                Draw.drawOutlinedText(g, game.menuTitles[game.selectedLevels[game.selectedIndex]], Draw.screenWidth / 2, Draw.screenHeight, Graphics.HCENTER | Graphics.BOTTOM, 0x000000, 0xFFFFFF, Draw.smallFont);
            }
            
            drawSoftKey(g, (byte) 0);
            drawSoftKey(g, (byte) 5);
            // The hint appears only on stage 0 in playMode 0 once the meter reaches 100.
            if (game.stage == 0 && game.comboMeter == 100 && game.playMode == 0) {
                Draw.drawOutlinedText(g, "按[0]键启动做秀时间", Draw.screenWidth / 2, Draw.screenHeight - 60, Graphics.HCENTER | Graphics.BOTTOM, 0x000000, 0xFFFFFF, Draw.smallFont);
            }
        }
    }
    
    /** 绘制背景 */
    private void drawBackground(Graphics g) {
        // Three stage types are handled. Any other stageType draws no background, so earlier frame
        // content would remain.
        if (game.stageType == 2) {
            g.drawImage(game.stageImages[4], 0, 0, 0);
            // Image 2 is hidden on one frame in seven (remainder 6), and the four copies of image
            // 3 are hidden when the counter is a multiple of 10.
            if (GameScreen.frameCounter % 7 < 6) {
                g.drawImage(game.stageImages[2], 90, 112, 0);
            }
            // The animated centre image is centred 2 px right of the screen middle, at 30 px plus
            // half the height of stageImages[0].
            g.drawImage(game.stageImages[game.stageAnimFrames[0]], Draw.screenWidth / 2 + 2, (game.stageImages[0].getHeight() / 2) + 30, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(game.stageImages[5], 0, 0, 0);
            if (GameScreen.frameCounter % 10 != 0) {
                g.drawImage(game.stageImages[3], 210, 60, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(game.stageImages[3], 22, 83, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(game.stageImages[3], 190, 100, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(game.stageImages[3], 69, 110, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (game.stageType == 0) {
            g.drawImage(game.stageImages[14], 0, 0, 0);
            g.drawImage(game.stageImages[15], Draw.screenWidth / 2, 298, Graphics.HCENTER | Graphics.BOTTOM);
            // Four animated images from the current stageAnimTable row are centred 80 px left of
            // the right edge plus one image-11 width per column. The last column sits 4 px lower,
            // with its bottom at 38 instead of 34.
            for (int i = 0; i < 4; i++) {
                int off = 34;
                if (i > 2) {
                    off = 38;
                }
                g.drawImage(game.stageImages[11 + game.stageAnimTable[game.stageAnimFrame][i]], Draw.screenWidth - 80 + i * game.stageImages[11].getWidth(), off, Graphics.HCENTER | Graphics.BOTTOM);
            }
            // When stageAnimOn is 0, the current stageSprites row places up to two images. A
            // negative image index in either half skips that image.
            if (game.stageAnimOn == 0) {
                int s0 = game.stageSprites[game.stageFrameIndex][0];
                int x0 = game.stageSprites[game.stageFrameIndex][1];
                int y0 = game.stageSprites[game.stageFrameIndex][2];
                int s1 = game.stageSprites[game.stageFrameIndex][3];
                int x1 = game.stageSprites[game.stageFrameIndex][4];
                int y1 = game.stageSprites[game.stageFrameIndex][5];
                if (s0 >= 0) {
                    g.drawImage(game.stageImages[s0], x0, y0, 0);
                }
                if (s1 >= 0) {
                    g.drawImage(game.stageImages[s1], x1, y1, 0);
                }
            }
        } else if (game.stageType == 1) {
            // The counter is a byte, so stageSprites must have at most 127 rows or the loop never
            // ends. Each row holds a base image, a flag, then x at [3] and y at [4]. Flag 0 adds
            // stageAnimFrame to animate the image.
            for (byte i = 0; i < game.stageSprites.length; i = (byte) (i + 1)) {
                // The image index and flag are narrowed to byte, so only table values from -128 to
                // 127 keep their value.
                byte b = (byte) game.stageSprites[i][0];
                byte b2 = (byte) game.stageSprites[i][1];
                int x = game.stageSprites[i][3];
                int y = game.stageSprites[i][4];
                if (b2 == 0) {
                    g.drawImage(game.stageImages[b + game.stageAnimFrame], x, y, 0);
                } else {
                    g.drawImage(game.stageImages[b], x, y, 0);
                }
            }
            g.drawImage(game.stageImages[12], Draw.screenWidth / 2, 298, Graphics.HCENTER | Graphics.BOTTOM);
            for (int j = 0; j < 4; j++) {
                // stageTrack holds four entries per row, indexed stageTick + 4*j. Row 2 at tick 1
                // reads stageTrack[9]. The right copy is placed using the width of the row-0
                // frame.
                g.drawImage(game.stageImages[4 + game.stageTrack[game.stageTick + (j << 2)]], 1, 1 + j * 50, 0);
                g.drawImage(game.stageImages[4 + game.stageTrack[game.stageTick + (j << 2)]], Draw.screenWidth - game.stageImages[4 + game.stageTrack[game.stageTick]].getWidth() - 1, 1 + j * 50, 0);
            }
        }
    }

    /** 绘制暂停提示 */
    public final void paintPauseNotice(Graphics g) {
        String[] pauseText = {"游戏暂停", "请按右软键继续"};
        // The box is sized from the width of the last line plus 7 px and from the height of both
        // lines plus 6 px, and sits 4 px up and left of the text.
        Draw.drawBox(g, Draw.screenWidth / 2 - Draw.smallFont.stringWidth(pauseText[pauseText.length - 1]) / 2 - 4, Draw.screenHeight / 2 - Draw.smallFont.getHeight() - 4, 
            Draw.smallFont.stringWidth(pauseText[pauseText.length - 1]) + 7, Draw.smallFont.getHeight() * pauseText.length + 6, (byte) 0);
        g.setColor(0xFFFFFF);
        g.setFont(Draw.smallFont);
        // The first line starts one font height above the vertical centre, so the two lines
        // straddle the centre.
        for (int i = 0; i < pauseText.length; i++) {
            g.drawString(pauseText[i], Draw.screenWidth / 2, Draw.screenHeight / 2 - Draw.smallFont.getHeight() + i * Draw.smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    /** 绘制加载进度条 */
    public final void paintLoading(Graphics g) {
        // transitionTimer is read as a percentage of the 20 px-inset track. With W = 240 and a
        // timer of 50, progressX is 20 + 200*50/100 = 120.
        g.setColor(0x000000);
        g.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight);
        g.setColor(0x492A01);
        // The full-width dark line is the empty track. Five filled lines, the brightest in the
        // middle and darker pairs above and below, make a 5 px bar up to progressX.
        g.drawLine(20, Draw.screenHeight - 20, Draw.screenWidth - 20, Draw.screenHeight - 20);
        g.setColor(0xFF9200);
        int progressX = 20 + (Draw.screenWidth - 40) * game.transitionTimer / 100;
        g.drawLine(20, Draw.screenHeight - 20, progressX, Draw.screenHeight - 20);
        g.setColor(0x6E3D00);
        g.drawLine(20, Draw.screenHeight - 20 - 1, progressX, Draw.screenHeight - 20 - 1);
        g.drawLine(20, Draw.screenHeight - 20 + 1, progressX, Draw.screenHeight - 20 + 1);
        g.setColor(0x2C1900);
        g.drawLine(20, Draw.screenHeight - 20 - 2, progressX, Draw.screenHeight - 20 - 2);
        g.drawLine(20, Draw.screenHeight - 20 + 2, progressX, Draw.screenHeight - 20 + 2);
    }
    
    // --- 公共辅助绘制 ---
    
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor, int textColor, Font font) {
        // The text is drawn four times in the outline colour, shifted 1 px right, down, left and
        // up, and then once in the text colour on top. The Graphics is left with textColor and
        // font set.
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }
    
    /** 绘制关卡选择画面 */
    public final void paintSongSelect(Graphics g) {
        g.drawImage(game.selectImages[22], 0, 0, 0);
        drawGrid(g);
        // selectSubMode 0 shows the level grid. Any other value shows the detail panel for the
        // chosen level.
        if (game.selectSubMode == 0) {
            g.drawImage(game.selectImages[23], Draw.screenWidth / 2, game.selectImages[23].getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
            for (int i = 0; i < game.selectRowStates.length; i++) {
                // Three columns 70 px apart and rows 63 px apart. Entry 4 is at column 1, row 1,
                // giving (93, 179). Icons are selectImages[3+i], or [12+i] when selected.
                g.drawImage(game.selectImages[0], 23 + i % 3 * 70, 116 + i / 3 * 63, 0);
                // The cursor frame blinks on 7 of every 10 frames and is placed with the same 70
                // by 63 px cell formula as the tile.
                if (i == game.selectCursor && GameScreen.frameCounter % 10 < 7) {
                    g.drawImage(game.selectImages[2], 23 + game.selectCursor % 3 * 70, 116 + game.selectCursor / 3 * 63, 0);
                }
                if (i == game.selectCursor) {
                    g.drawImage(game.selectImages[i + 12], 35 + i % 3 * 70, 125 + i / 3 * 63, 0);
                } else {
                    g.drawImage(game.selectImages[i + 3], 35 + i % 3 * 70, 125 + i / 3 * 63, 0);
                }
                // 未解锁的关卡加锁
                if (i > game.bestLevel) {
                    // The lock sits at an offset of (65, 130) inside the cell, against (35, 125)
                    // for the icon.
                    g.drawImage(game.selectImages[1], 65 + i % 3 * 70, 130 + i / 3 * 63, 0);
                }
            }
        } else {
            // The detail panel reuses the four-slot layout of the record page, with the slots at y
            // 70, 125, 170 and 215.
            Draw.drawFrame(g, game.menuButtonImages, 20, 35, Draw.screenWidth - 40, 240);
            g.drawImage(game.selectImages[23], Draw.screenWidth - 5, Draw.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
            for (int i = 0; i < 4; i++) {
                if (i != 0) {
                    g.drawImage(game.selectImages[24], Draw.screenWidth / 2, 80 + i * 45, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(game.selectImages[24], Draw.screenWidth / 2, 70, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            Draw.drawOutlinedText(g, game.menuTitles[game.selectedLevels[game.selectedIndex]], Draw.screenWidth / 2, 62, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
            Draw.drawOutlinedText(g, "场景 ：", 45, 116, 0, 0x000000, 0xFFFFFF, Draw.smallFont);
            Draw.drawOutlinedText(g, game.stageNames[game.selectedStage], 138, 117, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
            Draw.drawOutlinedText(g, "等级 ：", 45, 161, 0, 0x000000, 0xFFFFFF, Draw.smallFont);
            Draw.drawOutlinedText(g, game.difficultyNames[game.selectedDifficulty], 138, 162, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
            Draw.drawOutlinedText(g, "音符 ：", 45, 206, 0, 0x000000, 0xFFFFFF, Draw.smallFont);
            // noteCounts is indexed first by the grid cursor and then by the chosen difficulty.
            Draw.drawOutlinedText(g, Integer.toString(game.noteCounts[game.selectCursor][game.selectedDifficulty]), 138, 207, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
            if (GameScreen.frameCounter % 7 < 4) {
                // The blinking markers follow selectColumn, one 45 px row per step. Column 1 puts
                // them at y 164, beside the level row.
                g.drawImage(game.selectImages[21], 92, 119 + game.selectColumn * 45, 0);
                Draw.drawImageStrip(g, game.selectImages[21], 174, 119 + game.selectColumn * 45, 0);
            }
        }
        // The grid and the detail panel both show the back label at the right and the confirm
        // label at the left.
        drawSoftKey(g, (byte) 0);
        drawSoftKey(g, (byte) 1);
    }
    
    /** 绘制结算画面 */
    public final void paintResults(Graphics g) {
        g.drawImage(game.resultImages[16], 0, 0, 0);
        drawGrid(g);
        int offset = 0;
        // The shake starts only after frame 10, when a rating exists and shakeCounter is positive.
        // The offset is +1 when GameScreen.lowBit(shakeCounter, 2) returns 0, otherwise -1. It is
        // added to x and subtracted from y, so shaken items move diagonally.
        if (game.rating >= 0 && GameScreen.frameCounter > 10 && game.shakeCounter > 0) {
            offset += (GameScreen.lowBit(game.shakeCounter, 2) == 0) ? 1 : -1;
        }
        if (game.flashOnB == 0) {
            g.drawImage(game.resultImages[9 + game.flashFrameB], 12, 12, 0);
        }
        g.drawImage(game.resultImages[0], Draw.screenWidth / 2 + offset, game.resultImages[0].getWidth() / 2 - 10 - offset, Graphics.HCENTER | Graphics.VCENTER);
        Draw.drawFrame(g, game.menuButtonImages, 20, 65, Draw.screenWidth - 40, 240);
        g.setColor(0x000000);
        g.setFont(Draw.smallFont);
        // Six stat rows are 35 px apart from y 95, each with a bar and an icon that shake. The
        // statsSnapshot numbers are right-aligned at x 180 and 5 px higher, and they do not move
        // with the shake.
        for (int i = 0; i < 6; i++) {
            g.drawImage(game.resultImages[8], Draw.screenWidth / 2 + offset, 95 + i * 35 - offset, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(game.resultImages[1 + i], offset + 60, 95 + i * 35 - offset, Graphics.HCENTER | Graphics.VCENTER);
            g.drawString(Integer.toString(game.statsSnapshot[i]), 180, 90 + i * 35, Graphics.RIGHT | Graphics.TOP);
        }
        if (game.flashOnA == 0) {
            g.drawImage(game.resultImages[9 + game.flashFrameA], 108, 171, 0);
        }
        if (game.rating >= 0 && GameScreen.frameCounter > 10) {
            // rating selects resultImages from index 17 onward. It is drawn only after frame 10
            // and shakes with the rest.
            g.drawImage(game.resultImages[17 + game.rating], offset + 166, 55 - offset, 0);
        }
        drawSoftKey(g, (byte) 0);
        // The continue label appears only in playMode 0 when failFlag is 0. The back label is
        // always shown.
        if (game.playMode == 0 && game.failFlag == 0) {
            drawSoftKey(g, (byte) 2);
        }
    }
    
    /** 绘制标题画面 */
    public final void paintTitle(Graphics g) {
        g.drawImage(game.topImages[3], 0, 0, 0);
        drawGrid(g);
        // topAnim row 0 holds control indices: [1] selects the image, [2] selects an x,y pair in
        // row 1, [3] indexes the bob offsets in row 2, and [4] turns on the prompt. With [0][2] =
        // 3 the pair is read from topAnim[1][6] and [7], and an x of -1 hides the image.
        if (game.topAnim[1][game.topAnim[0][2] << 1] != -1) {
            g.drawImage(game.topImages[1 + game.topAnim[0][1]], game.topAnim[1][game.topAnim[0][2] << 1], game.topAnim[1][(game.topAnim[0][2] << 1) + 1], 0);
        }
        // The same row-2 offset raises image 4 and lowers image 5, so the two move in opposite
        // directions.
        g.drawImage(game.topImages[4], 5, 50 - game.topAnim[2][game.topAnim[0][3]], 0);
        g.drawImage(game.topImages[0], Draw.screenWidth - game.topImages[0].getWidth(), game.topAnim[3][0], 0);
        g.drawImage(game.topImages[5], 0, Draw.screenHeight - 105 + game.topAnim[2][game.topAnim[0][3]], 0);
        g.drawImage(game.topImages[6], game.topAnim[4][0], Draw.screenHeight - game.topImages[6].getHeight(), 0);
        // The animated frame is fixed to the right-aligned image 0, at 176 px from its left edge
        // and 84 px below its current y.
        g.drawImage(game.topImages[8 + game.topAnimFrame], Draw.screenWidth - game.topImages[0].getWidth() + 176, game.topAnim[3][0] + 84, 0);
        // Image 7 appears only once image 0's y in topAnim[3][0] equals the value in
        // topAnim[3][2], and it is placed at the position in topAnim row 5.
        if (game.topAnim[3][0] == game.topAnim[3][2]) {
            g.drawImage(game.topImages[7], game.topAnim[5][0], game.topAnim[5][1], 0);
        }
        if (game.topAnim[0][4] == 1 && GameScreen.frameCounter % 10 < 7) {
            drawOutlinedText(g, "按确认键进入游戏", Draw.screenWidth / 2, Draw.screenHeight - 50, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0x000000, Draw.smallFont);
        }
    }
    
    private void drawGrid(Graphics g) {
        // Cells are 32 px squares: column j is shifted left by 5 bits and then moved by scrollX
        // and scrollY plus 1. Cell (row 2, column 3) is outlined at (scrollX+97, scrollY+65). Each
        // row is assumed to be as long as row 0.
        for (int i = 0; i < game.checkerboard.length; i++) {
            for (int j = 0; j < game.checkerboard[0].length; j++) {
                if (game.checkerboard[i][j] == 0) {
                    g.setColor(0x9C0CA6);
                } else {
                    g.setColor(0x44225F);
                }
                g.drawRect(game.scrollX + (j << 5) + 1, game.scrollY + (i << 5) + 1, 32, 32);
            }
        }
    }

    /** 绘制教程文本 */
    public final void paintTutorial(Graphics g) {
        // The playfield is drawn first, and the hint for the current stageKinds entry goes on top.
        // Kinds other than 5, 6 and 7 add nothing.
        paintPlayfield(g);
        g.setFont(Draw.smallFont);
        switch (game.stageKinds[game.stageKindIndex]) {
            case 5:
                g.setColor(0xff0000);
                // Two nested rectangles grow outward from the top-left by the stageKeyTimes pair
                // for keyFrame. The pair (4, 2) gives an outer rect at (-4, -2) of 112x22 and an
                // inner one 1 px inside it.
                g.drawRect(-game.stageKeyTimes[game.keyFrame << 1], -game.stageKeyTimes[(game.keyFrame << 1) + 1], 104 + (game.stageKeyTimes[game.keyFrame << 1] << 1), 18 + (game.stageKeyTimes[(game.keyFrame << 1) + 1] << 1));
                g.drawRect(-game.stageKeyTimes[game.keyFrame << 1] + 1, -game.stageKeyTimes[(game.keyFrame << 1) + 1] + 1, 102 + (game.stageKeyTimes[game.keyFrame << 1] << 1), 16 + (game.stageKeyTimes[(game.keyFrame << 1) + 1] << 1));
                Draw.drawBox(g, 10, Draw.screenHeight / 2 - 25, Draw.screenWidth - 20, 30, (byte) 9);
                if (GameScreen.frameCounter % 10 < 7) {
                    Draw.drawMarkupText(g, game.tutorialHints[4], Draw.centerX(Draw.smallFont, game.tutorialHints[4]), Draw.screenHeight / 2 - 20, Draw.screenWidth - 10, 0xFFFFFF);
                }
                break;
            case 6:
                Draw.drawBox(g, 10, Draw.screenHeight / 2 - 45, Draw.screenWidth - 20, 30, (byte) 9);
                if (GameScreen.frameCounter % 10 < 7) {
                    // Kind 6 picks its hint by spawnCount and draws it 20 px left of the centred x
                    // that Draw.centerX returns.
                    String text = game.tutorialHints[game.spawnCount];
                    int centerX = Draw.centerX(Draw.smallFont, text);
                    Draw.drawMarkupText(g, text, centerX - 20, Draw.screenHeight / 2 - 40, Draw.screenWidth - 10, 0xFFFFFF);
                }
                break;
            case 7:
                // Kind 7 shows hint 5 only while noteMode is non-zero. In mode 0 this kind adds
                // nothing.
                if (game.noteMode != 0) {
                    Draw.drawBox(g, 10, Draw.screenHeight / 2 - 45, Draw.screenWidth - 20, 30, (byte) 9);
                    if (GameScreen.frameCounter % 10 < 7) {
                        String text = game.tutorialHints[5];
                        int centerX = Draw.centerX(Draw.smallFont, text);
                        Draw.drawMarkupText(g, text, centerX - 20, Draw.screenHeight / 2 - 40, Draw.screenWidth - 10, 0xFFFFFF);
                    }
                }
                break;
        }
    }

    /** 绘制软键 */
    private void drawSoftKey(Graphics g, byte direction) {
        // Selectors 0 and 4 both draw 返回 (back) at the bottom right, and 3 draws 跳过 (skip) there.
        // Selectors 1 (确定, confirm) and 2 (继续, continue) are top-anchored one font height above
        // the bottom left. Selector 5 (系统, system) is bottom-anchored at the left. Any other value
        // draws nothing.
        switch (direction) {
            case 0:
                drawOutlinedText(g, "返回", Draw.screenWidth - 6, Draw.screenHeight, Graphics.RIGHT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
                break;
            case 1:
                drawOutlinedText(g, "确定", 4, Draw.screenHeight - Draw.smallFont.getHeight(), 0, 0xCC6503, 0xFFFFFF, Draw.smallFont);
                break;
            case 2:
                drawOutlinedText(g, "继续", 4, Draw.screenHeight - Draw.smallFont.getHeight(), 0, 0xCC6503, 0xFFFFFF, Draw.smallFont);
                break;
            case 3:
                drawOutlinedText(g, "跳过", Draw.screenWidth - 6, Draw.screenHeight, Graphics.RIGHT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
                break;
            case 4:
                drawOutlinedText(g, "返回", Draw.screenWidth - 6, Draw.screenHeight, Graphics.RIGHT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
                break;
            case 5:
                drawOutlinedText(g, "系统", 4, Draw.screenHeight, Graphics.LEFT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
                break;
        }
    }

    /** 绘制故事模式 */
    public final void paintModeScreen(Graphics g) {
        g.drawImage(game.modeImages[0], 0, 0, 0);
        drawGrid(g);
        // modeKind 0 scrolls typewriter text inside the frame. Any other kind shows a single
        // centred image with the continue and back labels.
        if (game.modeKind == 0) {
            g.setFont(Draw.smallFont);
            Draw.drawFrame(g, game.menuButtonImages, 113, 14, 120, 175);
            // Clipping confines the text to a 100x170 window that scrolls up one line height per
            // modeCounter step, while speed 2 reveals a character every other frame. The clip is
            // then reset to the full screen so the next drawing is not cut off.
            g.setClip(125, 22, 100, 170);
            drawTypewriterText(g, game.helpLines, 125, 22 - game.modeCounter * Draw.lineHeight, 100, 150, 2);
            g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
            // modeTimes[modeFrame] moves the image vertically: added to the bottom anchor here,
            // and subtracted from the centre in the other branch.
            g.drawImage(game.modeImages[1], -20, Draw.screenHeight + game.modeTimes[game.modeFrame], Graphics.BOTTOM | Graphics.LEFT);
            drawSoftKey(g, (byte) 0);
        } else {
            g.drawImage(game.modeImages[1], Draw.screenWidth / 2, Draw.screenHeight / 2 - game.modeTimes[game.modeFrame], Graphics.HCENTER | Graphics.VCENTER);
            drawSoftKey(g, (byte) 2);
            drawSoftKey(g, (byte) 0);
        }
    }

    /** 绘制试玩结束画面 */
    public final void paintTrialEnd(Graphics g) {
        // The banner, then the grid and the centred label, with the back label as the only soft
        // key.
        g.drawImage(game.bannerImage, 0, 0, 0);
        drawGrid(g);
        drawOutlinedText(g, "试 玩 结 束", Draw.screenWidth / 2, Draw.screenHeight / 2 - 50, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
        drawSoftKey(g, (byte) 0);
    }
}
