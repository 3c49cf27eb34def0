/*
 * Measures and draws text from a sheet of equal glyph cells, where digits, upper case, lower case
 * and then an optional extra set map to cell indices in that order. Drawing clips to the pen's
 * cell and shifts the whole sheet so the chosen glyph lands there. Spaces and unmapped characters
 * only move the pen half a cell. wrapText uses the same advances to split text into lines that fit
 * a pixel width.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
	private Image fontImage;
	private int[] charWidths = null;
	
	private int charWidth, charHeight; // Character size.
	private int glyphsPerRow, glyphRows;
	
	private char[] extraChars = null;
	
	public BitmapFont(Image fontImage, int charWidth, int charHeight)
	{
		 this.fontImage = fontImage;
		 this.charWidth = charWidth;
		 this.charHeight = charHeight;
		 this.glyphsPerRow = this.fontImage.getWidth() / charWidth;
		 this.glyphRows = this.fontImage.getHeight() / charHeight;
	}
	
	public void setExtraChars(String extras)
	{
		// Characters after 0-9 and A-Z and a-z (automatic).
		extraChars = extras.toCharArray();
	}
	
	public int measureWidth(String text)
	{
		return measureChars(text.toCharArray());
	}
	
	// Width of text with some letter spacing.
	public int measureChars(char[] characters)
	{
		int width = 0;
		for (int i = 0; i < characters.length; i++)
			width += charAdvance(characters[i]);
		// Each advance includes one pixel of spacing; subtracting 1 drops the trailing gap, so an
		// empty array yields -1.
		return width - 1;
	}
	
    // Character spacing for line drawing.
	private int charAdvance(char character)
	{
		int index = glyphIndex(character);
		// Spaces (-1) and unmapped characters (-2) both advance half a cell, 2 pixels for a
		// 4-pixel font.
		if (index < 0)
			return (charWidth >> 1);
		if (charWidths != null)
			return charWidths[index] + 1;
		return charWidth + 1;
	}
    
    // Character mapping to tile index. Returns -2 if char not found.
    // A space is examined for in a special manner.
    private int glyphIndex(char character)
    {
    	if (character == ' ')
    		return -1;
    	else if (character > '/' && character < ':') // 0-9
    		return (character - 48 + 0);
    	else if (character > '@' && character < '[') // A-Z
    		return (character - 65 + 10);
    	else if (character > '`' && character < '{') // a-z
    		return (character - 97 + 36);
    	else if (extraChars != null) { // Should be last in list.
    		int count = extraChars.length;
    		// Scanning from the end means a duplicated extra character resolves to its last
    		// position; extra n maps to cell 62 + n.
    		while (--count >= 0) {
    			if (extraChars[count] == character)
    				return 62 + count;
    		}
    	}
    	return -2;
    }
    
    public void drawText(Graphics g, int x, int y, String text)
    {
    	drawText(g, x, y, text.toCharArray());
    }
    
    public void drawText(Graphics g, int x, int y, char[] characters)
	{
    	int index;
    	int varWidth = charWidth;
    	int offX, offY;
    	
    	for (int i = 0; i < characters.length; i++)
		{
    		index = glyphIndex(characters[i]);
    		if (index < 0) {
    			x += (charWidth >> 1);	
    		} else {
    			
    			if (charWidths != null)
    				varWidth = charWidths[index];
    			
    			// Example with 16 cells per row: 'a' is index 36, so column 4 and row 2, and a 4x5
    			// sheet is drawn 16 left and 10 up under a one-cell clip.
    			offX = index % glyphsPerRow;
				offY = index / glyphsPerRow;
				
				offX = offX * charWidth;
				offY = offY * charHeight;
				g.setClip(x, y, varWidth, charHeight);
				g.drawImage(fontImage, x - offX, y - offY, Graphics.TOP|Graphics.LEFT);
				
				x += (varWidth + 1);
    		}
		}
    	// The clip is left at a fixed 96x64 rectangle, not at the caller's clip.
    	g.setClip(0, 0, 96, 64);
	}
    
    private class Line
    {
    	public String text;
    	public Line next;
	
    	Line(String text, Line next)
    	{
    		this.text = text;
    		this.next = next;
    	}
    }
    
    public String[] wrapText(String text, int width)
	{
		// Lines are prepended as they are cut, so the list runs newest first; the copy at the end
		// fills the array from the back to restore reading order.
		Line start = null;
		int count = 0; // Number of lines.
		
		char[] chars = text.toCharArray();
		int current = 0;
		int previousBreaker = -1;
		int lineStart = 0;
		int lineWidth = 0;
		int wordWidth = 0; // Current length of word.
		boolean stop = false;
		int charWidth;
		char character;
		boolean lineBreak = false;
		// Empty text throws on the first array read and falls into the catch, giving an empty
		// array.
		try {
			do
			{
				character = chars[current];
				charWidth = charAdvance(character);
				// Check the character.
				if (character == '\n') {
					lineBreak = true;
					previousBreaker = current;
					wordWidth = 0;
		        } else if (character == ' ') {
					previousBreaker = current;
					lineWidth += charWidth;
					wordWidth = 0;
				} else {
		            wordWidth += charWidth;
					lineWidth += charWidth;
		            if (lineWidth > width)
						lineBreak = true;
				}

		        // Last character.
				if (current == chars.length - 1) {
					previousBreaker = current + 1;
					lineBreak = true;
					stop = true;
				}
				
		        // Check for acceptable line bounds.
				if (lineBreak) {
					int end = previousBreaker; // The breaker itself is left out.
					// With no space or newline since lineStart, the line is cut before the current
					// character, which then starts the next line.
					if (previousBreaker < lineStart) {
						// No break point in this line; cut before the current character.
						previousBreaker = current - 1;
						end = current;
						wordWidth = charWidth;
					}

					String line = new String(chars, lineStart, end - lineStart);
					start = new Line(line, start);
					lineStart = previousBreaker + 1;
					// The unfinished word's width carries over. Example with advance 5 and width
					// 12, "ab cd": 'c' reaches 20, so "ab" is cut at the space and the width
					// restarts at 5; 'd' ends the text as "cd".
					lineWidth = wordWidth;
					lineBreak = false;
					count++;
				}
				current++;

			} while (!stop);
		} catch (Exception e) { }

	        // Create output.
		String[] result = new String[count];
		int i = count;
		while (--i >= 0) {
			result[i] = start.text;
			start = start.next;
		}
		return result;
	}
}
