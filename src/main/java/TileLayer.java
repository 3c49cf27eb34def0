import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The whole map is pre-rendered into layerImage, so drawLayer is a single blit; setTile updates
 * both the map array and that image.
 */
public class TileLayer
{
	// Tile sheet.
	private Image tileSheet;
	private int tileWidth, tileHeight;
	private int sheetColumns, sheetRows; // Tile sheet dimensions in tiles.
	
	// Map (from tile sheet).
	private byte[] tileIndices; // Map as byte array (index to tile sheet).
	private int columns, rows; // Map dimensions.
	
	// Layer.
	public boolean ready;
	private Image layerImage; // All tiles drawn on image.
	public Graphics layerGraphics;
	
	public TileLayer(Image tileSheet, int tileWidth, int tileHeight,
		byte[] tileIndices, int columns, int rows) throws IllegalArgumentException
	{
		// Set tile sheet data/dimensions.
		this.tileSheet = tileSheet;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.sheetColumns = this.tileSheet.getWidth() / this.tileWidth;
		this.sheetRows = this.tileSheet.getHeight() / this.tileHeight;
		
		// Set tile map.
		this.tileIndices = tileIndices;
		this.columns = columns;
		this.rows = rows;
		
		// Store all tiles drawn on image.
		layerImage = Image.createImage(tileWidth * columns, tileHeight * rows);
		layerGraphics = layerImage.getGraphics();
		drawTiles(layerGraphics, 0, 0);	
		ready = true;
	}
	
	public void drawTiles(Graphics g, int x, int y)
	{
		int index = 0; // Index to current tile.
		int clipX, clipY, clipWidth, clipHeight;
		int tile;
		int offX, offY;
		
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
		
		offY = y;
		for (int j = 0; j < rows; j++)
		{
			offX = x;
			for (int i = 0; i < columns; i++)
			{
				// Tile bytes are read as unsigned, 0-255.
				tile = tileIndices[index++] & 0xff;
				
				// Draw single tile with clipped area.
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.clipRect(offX, offY, tileWidth, tileHeight);
				// The sheet is read column-major: with 8 rows, tile 19 is sheet column 2, row 3.
				g.drawImage(tileSheet,
					offX - (tile / sheetRows) * tileWidth,
					offY - (tile % sheetRows) * tileHeight,
					Graphics.TOP|Graphics.LEFT);

				offX += tileWidth;				
			}
			offY += tileHeight;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public void drawLayer(Graphics g, int offsetX, int offsetY)
	{
		if (!ready)
			return;
		// The clip covers the full 176x208 screen, replacing the caller's.
		g.setClip(0, 0, 176, 208);
		g.drawImage(layerImage, offsetX, offsetY, Graphics.TOP|Graphics.LEFT);
	}
	
	public void setTile(int column, int row, byte tile, boolean singleLayout)
	{
		int index = column + row * columns;
		tileIndices[index] = tile;

		int clipX = 0, clipY = 0;
		int in = (tile & 0xff);
	
		// The shift by 4 assumes 16 px tiles whatever tileWidth holds.
		clipX = column << 4; // << 4 for 16.
		clipY = row << 4; // << 4 for 16.

		// Update tile in the layer image buffer.
		layerGraphics.setClip(clipX, clipY, tileWidth, tileHeight);
		// With 8 tiles per sheet column, tile 19 is at x = 32, y = 48. The other layout has 16 per
		// column, which puts tile 19 at x = 16, y = 48.
		if (singleLayout)
			layerGraphics.drawImage(tileSheet,
				clipX - ((in & 0xf8) << 1), clipY - ((in & 0x07) << 4),
				Graphics.TOP|Graphics.LEFT);
		else
			layerGraphics.drawImage(tileSheet,
				clipX - (in & 0xf0), clipY - ((in & 0x0f) << 4),
				Graphics.TOP|Graphics.LEFT);
	}
}
