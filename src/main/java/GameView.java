/*
 * A full-screen canvas that draws each frame into a 176x208 off-screen screen buffer, then copies
 * that buffer to the display in one call. Map scenes are first drawn into a 112x112 view buffer,
 * offset by camera or scroll values, and placed at (32,32). Menus, stats and text panels go
 * straight into the screen buffer using the bitmap font. paint picks what to draw from the
 * engine's state number, and key events are passed to the engine's key tracker. All images are
 * read in a fixed order from one packed resource stream opened in the constructor.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends FullCanvas
{
	private KeepAhead midlet;
	public GameEngine logic;
	/**
	 * Shared stream over the packed resource; every read consumes the next length-prefixed record,
	 * so read order must match the packed order.
	 */
	public DataInputStream reader;
	
	public Image titleImage, selectorImage, topBarImage, bottomBarImage, logoImage, backgroundImage;
	
	private Image viewBuffer, screenBuffer;
	public BitmapFont font;
	public boolean showMessage = true;
	public Graphics viewGraphics, screenGraphics;
	
	// Tile layers.
	public TileLayer mainLayer, miniLayer;
	
	// Main view.
	public int cameraX, cameraY, scrollX, scrollY, targetX, targetY;
	private int maxCameraX, maxCameraY, maxScrollX, maxScrollY;

	// Map.
	public byte[] mainTiles;
	
	public GameView(KeepAhead midlet)
	{
		this.midlet = midlet;
		reader = new DataInputStream(getClass().getResourceAsStream("/r"));
		loadResources();
	}
	
	public byte[] readBytes()
	{
		try {
			// Records are a big-endian 4-byte length followed by that many bytes; any failure,
			// including end of stream, returns null.
			int byteCount = reader.readInt();
			byte[] data = new byte[byteCount];
			reader.readFully(data);
			return data;
		}
		catch (Exception ex) {
		}
		return null;
	}
	
	public Image readImage()
	{
		try {
			int byteCount = reader.readInt();
			byte[] data = new byte[byteCount];
			reader.readFully(data);
			return Image.createImage(data, 0, byteCount);
		}
		catch (Exception ex) {
		}
		return null;
	}
	
	/**
	 * Reads seven images in sequence: title, logo, background, minimap tiles, main tiles, selector
	 * and font; reordering these reads would hand each one the wrong record.
	 */
	public void loadResources()
	{
		titleImage = readImage();
		logoImage = readImage();
		
		// Background.
		backgroundImage = readImage();
		
		// Canvas buffer is always 112x112.
		viewBuffer = Image.createImage(112, 112);
		viewGraphics = viewBuffer.getGraphics();

		// Screen and background buffer.
		screenBuffer = Image.createImage(176, 208);
		screenGraphics = screenBuffer.getGraphics();
		// The background is painted here once; later frames draw over parts of it, and
		// resetBackground repaints it in full.
		screenGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		
		// Minimap.
		Image tileImage = readImage();
		byte[] miniMapTiles = new byte[12 * 12];
		for (int i = 0; i < miniMapTiles.length; i++)
			miniMapTiles[i] = 0;
		miniLayer = new TileLayer(tileImage, 16, 16, miniMapTiles, 12, 12);
		
		// Main view.
		tileImage = readImage();
		mainTiles = new byte[22 * 26]; // Tiles as byte array.
		mainLayer = new TileLayer(tileImage, 16, 16, mainTiles, 26, 22);
		
		// Scroll limits for both views.
		maxCameraX = 80;
		maxCameraY = 80;
		maxScrollX = 304;
		maxScrollY = 240;
		
		// Menu selector.
		selectorImage = readImage();
		
		// Top bar, 112px wide x 9px high.
		topBarImage = Image.createImage(112, 9);
		Graphics g = topBarImage.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 112, 9);

		// Bottom bar.
		bottomBarImage = Image.createImage(112, 9);
		g = bottomBarImage.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 112, 9);

		// Bitmap font.
		Image fontImage = readImage();
		// Glyph cells are 4x5; the extra characters map to cells 62 onward in the order given.
		font = new BitmapFont(fontImage, 4, 5);
		font.setExtraChars("*!.=?,-%'");
	}
	
	public void fillMainLayer()
	{
		for (int i = 0; i < 26; i++)
			for (int j = 0; j < 22; j++)
			{
				// worldMap is indexed [column][row] while the tile array is row-major with 26
				// columns, so column i, row j goes to i + 26*j; true makes setTile use the sheet
				// layout with eight tiles per sheet column.
				mainTiles[i + 26 * j] = logic.worldMap[i][j];
				mainLayer.setTile(i, j, logic.worldMap[i][j], true);
			}
	}

	public void fillMiniLayer()
	{
		// false makes setTile use the sheet layout with sixteen tiles per sheet column.
		for (int i = 0; i < 12; i++)
			for (int j = 0; j < 12; j++)
				miniLayer.setTile(i, j, logic.board[i][j], false);
	}
	
	public void keyPressed(int keyCode)
	{
		logic.keys.press(keyCode);
	}
	
	public void keyReleased(int keyCode)
	{
		logic.keys.release(keyCode);
	}
	
	/**
	 * Draws a bordered panel under the view: a brown 112x44 frame at (32,156) with a light fill
	 * inset by one pixel. leftArrow adds an up-pointing chevron near its top right, and rightArrow
	 * adds a down-pointing one near its bottom right.
	 */
	public void drawScrollArrows(Graphics g, boolean leftArrow, boolean rightArrow)
	{
		int x, y;
		g.setClip(0, 0, 176, 208);
		g.setColor(0x663300);
		g.fillRect(32, 156, 112, 44);
		g.setColor(0xf9f9bb);
		g.fillRect(33, 157, 109, 41);
		g.setColor(0x663300);
		
		if (leftArrow) {
			x = 136;
			y = 161;
			g.drawLine(x, y, x + 2, y - 3);
			g.drawLine(x + 2, y - 3, x + 4, y);
		}
		if (rightArrow) {
			x = 136;
			y = 189;
			g.drawLine(x, y, x + 2, y + 3);
			g.drawLine(x + 2, y + 3, x + 4, y);
		}
	}

	public void drawLabel(Graphics g, String text, boolean leftSide)
	{
		int x = 0;
		// Right-side labels start at 144 so the 32-wide box ends at the screen edge, 176; on the
		// left the frame starts at -1 and its left border falls off screen.
		if (!leftSide)
			x = 144;

		g.setClip(0, 0, 176, 208);
		g.setColor(0x663300);
		g.fillRect(x - 1, 200, 33, 8);
		g.setColor(0xf9f9bb);
		g.fillRect(x, 201, 32, 7);
		font.drawText(g, x + 2, 202, text);
	}

	public void resetBackground()
	{
		screenGraphics.setClip(0, 0, 176, 208);
		screenGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
	}
	
	public void paint(Graphics g)
	{
		try {
			// States 4, 6, 7 and 13 show the minimap with the engine's overlay and six counter
			// digits.
			if (logic.state == 4 || logic.state == 7
				|| logic.state == 13 || logic.state == 6)
			{
				miniLayer.drawLayer(viewGraphics, -cameraX, -cameraY);
				logic.paint(viewGraphics, -cameraX, -cameraY);
				
				if (showMessage) {
					drawLabel(screenGraphics, GameStrings.menuLabels[29], false);
				}
				// Restores the full clip, because drawText leaves it at 96x64, which would cut off
				// the view buffer.
				screenGraphics.setClip(0, 0, 176, 208);			
				screenGraphics.drawImage(viewBuffer, 32, 32, Graphics.TOP|Graphics.LEFT);
				for (int i = 6; --i >= 0; )
					logic.counterDigits[i].paint(screenGraphics, 0, 0);
			}
			else if (logic.state == 20)
			{
				miniLayer.drawLayer(viewGraphics, -cameraX, -cameraY);
				screenGraphics.setClip(0, 0, 176, 208);			
				screenGraphics.drawImage(viewBuffer, 32, 32, Graphics.TOP|Graphics.LEFT);
			}
			else if (logic.state == 14)
			{
				// Draw selectable menu arrows and low bar.
				drawScrollArrows(screenGraphics, false, false);
				
				font.drawText(screenGraphics, 36, 160, GameEngine.helpTexts[logic.helpIndex][0]);
				font.drawText(screenGraphics, 36, 171, GameStrings.menuLabels[30]);
				font.drawText(screenGraphics, 48, 182, GameStrings.menuLabels[16]);
				font.drawText(screenGraphics, 72, 182, GameStrings.menuLabels[15]);
				font.drawText(screenGraphics, 102, 182, GameStrings.menuLabels[31]);
				
				// Selector position.
				int x = 0;
				// Each x puts the selector 12 pixels left of its option: 32+4 = 36 before the
				// label at 48, 60 before 72, and 90 before 102; any other choice leaves x at 0.
				switch (logic.menuChoice) {
					case 0: x = 4; break;
					case 1: x = 28; break;
					case 2: x = 58; break;
				}
				
				// Draw selector.
				screenGraphics.setClip(0, 0, 176, 208);
				screenGraphics.drawImage(selectorImage, 32 + x, 180, Graphics.TOP|Graphics.LEFT);
				
				drawLabel(screenGraphics, GameStrings.menuLabels[43], true);
			}
			else if (logic.state == 17)
			{
				// Draw selectable menu arrows and low bar.
				drawScrollArrows(screenGraphics, false, false);
				
				font.drawText(screenGraphics, 36, 162, GameStrings.menuLabels[32]);
				font.drawText(screenGraphics, 36, 171, GameStrings.menuLabels[33]);
				font.drawText(screenGraphics, 36, 180, GameStrings.menuLabels[34]);
				String timeText = GameStrings.menuLabels[24] + " "
					+ logic.countBestTimes(logic.session) + " " + GameStrings.menuLabels[35];
				font.drawText(screenGraphics, 36, 189, timeText);
				
				// The actual stats:
				font.drawText(screenGraphics, 94, 162, "= " + logic.levelPercent + "%");
				font.drawText(screenGraphics, 94, 171, "=" + logic.attempts);
				font.drawText(screenGraphics, 94, 180, "= " + logic.resetCount);
				
				drawLabel(screenGraphics, GameStrings.menuLabels[44], true);
			}
			else if (logic.state == 19)
			{
				// Draw selectable menu arrows and low bar.
				drawScrollArrows(screenGraphics, false, false);
				
				font.drawText(screenGraphics, 35, 162, GameStrings.menuLabels[36]);
				font.drawText(screenGraphics, 35, 170, GameStrings.menuLabels[37]);
				font.drawText(screenGraphics, 35, 178, GameStrings.menuLabels[38]);
				font.drawText(screenGraphics, 35, 186, GameStrings.menuLabels[39]);

				drawLabel(screenGraphics, GameStrings.menuLabels[45], true);
			}
			else if (logic.state == 11 || logic.state == 18)
			{		
				// Draws the map and then the player at the scroll offset; the bars go at the
				// view's top when scrollY exceeds 18 and at its bottom otherwise, and the bottom
				// bar is added only when timerSecond is 1.
				mainLayer.drawLayer(viewGraphics, -scrollX, -scrollY);

				// Draw player.
				logic.player.paint(viewGraphics, -scrollX, -scrollY);
				
				// Bars.
				if (scrollY > 18) {
					viewGraphics.drawImage(topBarImage, 0, -1, Graphics.TOP|Graphics.LEFT);
					if (logic.timerSecond == 1)
						viewGraphics.drawImage(bottomBarImage, 0, 7, Graphics.TOP|Graphics.LEFT);
				} else {
					if (logic.timerSecond == 1) {
						viewGraphics.drawImage(topBarImage, 0, 98, Graphics.TOP|Graphics.LEFT);
						viewGraphics.drawImage(bottomBarImage, 0, 105, Graphics.TOP|Graphics.LEFT);
					} else {
						viewGraphics.drawImage(topBarImage, 0, 105, Graphics.TOP|Graphics.LEFT);
					}
				}

				screenGraphics.setClip(0, 0, 176, 208);			
				screenGraphics.drawImage(viewBuffer, 32, 32, Graphics.TOP|Graphics.LEFT);
			}
			// Menus.
			else if (logic.state == 9
				|| logic.state == 10
				|| logic.state == 15)
			{
				// Draw selectable menu arrows and low bar.
				drawScrollArrows(screenGraphics, false, false);

				// States 9, 10 and 15 give 0, 1 and 6; 6 is remapped so that state 15 reuses
				// menus[1].
				int currentMenu = logic.state - 9;
				if (currentMenu == 6)
					currentMenu = 1;
				(logic.menus[currentMenu]).paint(screenGraphics, font);
			}
			// Scrollable text.
			else if (logic.state == 5
				|| logic.state == 16)
			{
				// Draw selectable menu arrows and low bar.
				boolean leftArrow = false;
				boolean rightArrow = false;
				// The up arrow shows when lines lie above the window, and the down arrow when more
				// than five lines remain from textScroll.
				if (logic.textScroll > 0)
					leftArrow = true;
				if (logic.textScroll + 5 < logic.textLines.length)
					rightArrow = true;
				drawScrollArrows(screenGraphics, leftArrow, rightArrow);
				
				int i;
				int yline = 0;
				// Shows at most five lines, stopping early at the end of the array; line n sits at
				// y = 160 + 7n.
				for (i = logic.textScroll; i < logic.textScroll + 5 && i != logic.textLines.length; i++) {
					font.drawText(screenGraphics, 42, 32 + 112 + 16 + yline * 7, logic.textLines[i]);
					yline++;
				}
				drawLabel(screenGraphics, GameStrings.menuLabels[44], true);
			}
			else if (logic.state == 0)
			{
				screenGraphics.setColor(0xffffcc);
				screenGraphics.fillRect(32, 32, 112, 112);
				screenGraphics.drawImage(logoImage, 48, 40, Graphics.TOP|Graphics.LEFT);

				font.drawText(screenGraphics, 68, 68, GameStrings.menuLabels[40]);
				font.drawText(screenGraphics, 62, 84, "'" + GameStrings.menuLabels[1] + "'");
				font.drawText(screenGraphics, 44, 112, GameStrings.menuLabels[41]);
				font.drawText(screenGraphics, 44, 120, GameStrings.menuLabels[46]);
				font.drawText(screenGraphics, 46, 130, GameStrings.menuLabels[42]);
			}
			else if (logic.state == 1)
			{
				screenGraphics.setClip(0, 0, 176, 208);			
				screenGraphics.drawImage(titleImage, 31, 31, Graphics.TOP|Graphics.LEFT);
			}
			else if (logic.state == 21)
			{
				mainLayer.drawLayer(viewGraphics, -scrollX, -scrollY);
				screenGraphics.setClip(0, 0, 176, 208);
				screenGraphics.drawImage(viewBuffer, 32, 32, Graphics.TOP|Graphics.LEFT);
			}
			// Every state ends by copying the whole screen buffer, so anything not redrawn this
			// frame keeps its earlier content.
			g.drawImage(screenBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
		} catch (Exception e) {
			// Exceptions, such as a null image or an index out of range, are printed and not
			// passed on.
			e.printStackTrace();
		}
	}
	
	public void snapToPlayer()
	{
		int viewOffset = 56; // (112 / 2);
		// Centers the middle of the player's tile as col*16 + 8 - 56. For example, column 20 gives
		// 272, row 20 gives 272 clamped to 240, and column 3 gives 0.
		scrollX = (logic.curCol << 4) + 8 - viewOffset;
		scrollY = (logic.curRow << 4) + 8 - viewOffset;
		
		if (scrollX < 0) scrollX = 0; else if (scrollX > maxScrollX) scrollX = maxScrollX;
		if (scrollY < 0) scrollY = 0; else if (scrollY > maxScrollY) scrollY = maxScrollY;
	}
	
	public void computeTargetScroll()
	{
		// Center the camera.
		int viewOffset = 56; // (112 / 2);
		// Same centering as snapToPlayer, but stored as a target that stepScroll approaches.
		targetX = (logic.curCol << 4) + 8 - viewOffset;
		targetY = (logic.curRow << 4) + 8 - viewOffset;

		// Clamp camera.
		if (targetX < 0) targetX = 0; else if (targetX > maxScrollX) targetX = maxScrollX;
		if (targetY < 0) targetY = 0; else if (targetY > maxScrollY) targetY = maxScrollY;
	}

	/**
	 * Moves each axis 2 pixels toward the target per call and returns true once both match;
	 * snapToPlayer and computeTargetScroll produce only even values, so the steps land exactly on
	 * the target.
	 */
	public boolean stepScroll()
	{
		// Update scrolling.
		if (targetX > scrollX)
			scrollX += 2;
		else if (targetX < scrollX)
			scrollX -= 2;
		if (targetY > scrollY)
			scrollY += 2;
		else if (targetY < scrollY)
			scrollY -= 2;
		
		// True once the target is reached.
		if (scrollX == targetX && scrollY == targetY) {
			return true;
		}
		return false;
	}
	
	public void clampCamera()
	{
		int viewOffset = 56; // (112 / 2);
		// Same centering on the cursor, clamped to 0..80 for the 192-pixel minimap.
		cameraX = logic.getCursorX() + 8 - viewOffset;
		cameraY = logic.getCursorY() + 8 - viewOffset;
		
		if (cameraX < 0)
			cameraX = 0;
		else if (cameraX > maxCameraX)
			cameraX = maxCameraX;
		if (cameraY < 0)
			cameraY = 0;
		else if (cameraY > maxCameraY)
			cameraY = maxCameraY;
	}
}
