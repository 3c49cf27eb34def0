import javax.microedition.lcdui.Image;

/**
 * One player body on the map, moving a tile at a time with 16 px tiles.
 */
public class Player
{
	public Sprite sprite, effect;

	public int posX, posY; // Player position in pixels on the map.
	public int slot, frame; // Player index.
	/**
	 * Values used are 0-3 moving, 4 stopped, 5 animating, 6 captured and 7 idle; update does
	 * nothing in 7.
	 */
	public int mode; // The mode is directional, 0-3 is north, south, west, east.
	/**
	 * A tile is 16 px. Running adds 2 each update (8 updates), and walking adds 1 every second
	 * update (32 updates).
	 */
	public int distance, timer; // Pixels moved into the current tile.
	public int tickCounter, stepCounter;

	public boolean running;
	public boolean chasing;
	public boolean moved;
	public boolean active;
	public boolean flip;
	public boolean rollerCurse, twoStepCurse, bigheadCurse;
	public boolean toggleSide; // Alternates the effect frame between 1 and 2.
	
	public int tileX, tileY; // Current tile position.
	public int targetTileX, targetTileY; // Tile the current move heads to.
	public int effectIndex; // Ticks until the effect frame changes.
	
	private Chaser enemy;
	private GameEngine game;
	
	// Moves and changes.
	public static final byte[][] DIRECTIONS = {
		{ 0, -1}, // up
		{ 0, 1}, // down
		{ -1, 0}, // left
		{ 1, 0}}; // right
	
	/**
	 * The first value is the frame that triggers a wrap and the second is where it wraps to. Rows
	 * 0-3 are used while running and rows 4-7 (mode + 4) while walking; running up cycles 6 to 9.
	 */
	public static final byte[][] STEP_FRAMES = {
		{ 10, 6 }, // walk up
		{ 6, 2 }, // walk down
		{ 13, 10 }, // walk left
		{ 16, 13 }, // walk right
		{ 27, 23 }, // run up
		{ 23, 19 }, // run down
		{ 30, 27 }, // run left
		{ 33, 30 }}; // run right
	
	public Player(int slot, GameEngine game, boolean running, Image playerImage)
	{
		this.slot = slot;
		this.game = game;
		this.running = running;
		if (this.running)
			frame = 0;
		else // Walking.
			frame = 16;

		sprite = new Sprite(playerImage, 16, 22);
		sprite.setFrame(frame);
	}
	
	public void deactivate()
	{
		sprite.visible = false;
		effect.visible = false;
		active = false;
	}
	
	public void setIdle()
	{
		mode = 7;
		frame = 16;
		sprite.setFrame(frame);
	}
	
	public void place(int x, int y, boolean running)
	{
		posX = x << 4; // Pixel coordinates on the board.
		// The 6 px upward offset lets the 22 px sprite overhang its tile; getTileY adds it back.
		posY = (y << 4) - 6;
		
		this.running = running;
		if (this.running)
			setRunning();
		else // Walking.
			setWalking();
		
		sprite.setPosition(posX, posY);
		sprite.visible = true;
		mode = 4;
		clearCurses();
		
		// The position is computed from player and not tile.
		tileX = getTileX();
		tileY = getTileY();
		
		effect.visible = false;
		active = true;
	}
	
	public void setWalking()
	{
		running = false;
		frame = 16;
	}
	
	public void setRunning() {		
		running = true;
		frame = 0;
	}
	
	public void setAnimating() {		
		running = false;
		frame = 16;
		mode = 5;
	}
	
	public void tryMove(int direction)
	{
		if (!game.canMove(tileX, tileY, (byte) direction, bigheadCurse, false))
			return;
		if (mode != 4) // 4 is stopped.			
			return;
			
		// Counted only for moves that pass both checks above.
		game.resetCount++;		
		moved = true;
		
		mode = direction;
		game.repaintPending = true;
		
		// Set target location.
		targetTileX = tileX + DIRECTIONS[direction][0];
		targetTileY = tileY + DIRECTIONS[direction][1];

		// Set animation index (row in player sprite sheet).
		int offset = 0;
		// Walking frames sit 17 after running frames; walking up starts at 23 and cycles 23 to 26
		// through STEP_FRAMES[4].
		if (!running)
			offset = 17;
		
		switch (mode)
		{
			case 0: frame = 6 + offset; effectIndex = 0; break;
			case 1: frame = 2 + offset; break;
			case 2: frame = 10 + offset; break;
			case 3: frame = 13 + offset; break;		
		}
		distance = 0; // Tile transition.
	}
	
	public void addCurse(byte tile)
	{
		if (tile == 4)
			rollerCurse = true;
		if (tile == 6)
			twoStepCurse = true;
		if (tile == 5) {
			bigheadCurse = true;
			effect.visible = true;
		}
	}
	
	public void clearCurses()
	{
		rollerCurse = false;
		twoStepCurse = false;
		bigheadCurse = false;
		effect.visible = false;
	}
	
	/**
	 * Returns true once every stopAfter + 1 calls, so countTicks(1) fires on every second call.
	 */
	public boolean countTicks(int stopAfter)
	{
		tickCounter++;
		if (tickCounter > stopAfter) {
			tickCounter = 0;
			return true;
		}
		return false;
	}
	
	public void update()
	{
		if (!active || mode == 7)
			return;
		
		if (mode >= 0 && mode <= 3) {

			// Moving up, down, left, right.
			if (running)
			{
				if (countTicks(1)) {
					frame++;
					if (frame == STEP_FRAMES[mode][0])
						frame = STEP_FRAMES[mode][1];
				}
				distance += 2;
				posX += (DIRECTIONS[mode][0] << 1);
				posY += (DIRECTIONS[mode][1] << 1);
			} else { // Walking.
				stepCounter++;
				if (stepCounter > 1) {
					frame++;
					if (frame == STEP_FRAMES[mode + 4][0])
						frame = STEP_FRAMES[mode + 4][1];
					
					stepCounter = 0;
					distance++;
					posX += DIRECTIONS[mode][0];
					posY += DIRECTIONS[mode][1];
				}
			}
		} else if (mode == 4) { // Stopped.
			
			if (game.anyChasing && running) {
				// Switch between frames 33 and 34.
				if (countTicks(3)) {
					if (frame == 33)
						frame = 34;
					else
						frame = 33;
				}
			} else {		
				// Faster idle animation while the Bighead curse is on.
				int count = 8;
				if (bigheadCurse || mode == 6)
					count = 6;					
					
				if (countTicks(count)) {
					if (running) {
						// Switch between 0 and 1.
						if (frame == 0)
							frame = 1;
						else
							frame = 0;
					} else { // Walking.
						// Switch between 16 and 18, or 16 and 17.
						if (frame == 16) {
							if (flip)
								frame = 17;
							else
								frame = 18;
							flip = !flip;
						} else {
							frame = 16;
						}
					}
				}									
			}
		} else if (mode == 5) {
			// Cycle frames 16 to 32.
			if (countTicks(1)) {
				frame++;
				if (frame > 32)
					frame = 16;
				sprite.setFrame(frame);
			}
			return;
		} else if (mode == 6) { // Capture!

			if (countTicks(5))
				game.vibrate();
		}
		
		// A captured player skips collision, tile advance and deadly-tile checks.
		if (mode == 6)
			return;
		
		checkEnemyCollision();
		
		// Reached at 16 px; running lands on 16 exactly.
		if (distance > 15)
			advanceTile();
		
		// Cache current tile position.
		tileX = getTileX();
		tileY = getTileY();
		
		if (game.isDeadlyTile(tileX, tileY)) {
			game.setActiveBody(slot, false);
			mode = 6;
			game.spawnCollectible(posX, posY, false);
			effect.visible = false;
		}
		
		// Animate the effect sprite while the Bighead curse is on.
		if (bigheadCurse)
		{
			// Moving north shows effect frame 3 for 5 updates. Otherwise frames 1 and 2 alternate,
			// each held for 10-19 updates with frame 0 for 5 updates in between.
			if (effectIndex > 0) {
				effectIndex--;
			} else {
				if (mode == 0) { // Moving north.
					timer = 3;
					effectIndex = 5;
				} else {
					if (timer == 0) {
						if (toggleSide)
							timer = 1;
						else
							timer = 2;
						toggleSide = !toggleSide;
						effectIndex = 10 + GameEngine.randomInt(10);
					} else {
						timer = 0;
						effectIndex = 5;
					}
				}
			}
			effect.setPosition(posX - 4, posY - 8);
			effect.setFrame(timer);
		}
		sprite.setPosition(posX, posY);
		sprite.setFrame(frame);
	}
	
	public void checkEnemyCollision()
	{
		// Only a walking player is checked.
		if (running)
			return;
		for (int i = game.monkeyCount; --i >= 0; )
		{
			enemy = game.monkeys[i];
			if (enemy.canCapture()) {
				// Capture range is under 10 px between positions.
				if (Geometry.distance(posX, posY, enemy.x, enemy.y) < 10) {
					enemy.reset();					
					// Change to run.
					setRunning();
				}
			}
		}
	}
	
	public void advanceTile()
	{		
		// Adjust position of player.
		switch (mode)
		{
			// Removes any overshoot past 16 px; at distance 17 moving up, posY gains 1.
			case 0: posY += distance - 16; break; // Up
			case 1: posY -= distance - 16; break; // Down
			case 2: posX += distance - 16; break; // Left
			case 3: posX -= distance - 16; break; // Right
		}
		
		// Retrieve tile under player. Player uses +/- 6 pixels.
		int tileX = getTileX();
		int tileY = getTileY();
		
		if (rollerCurse && game.canMove(tileX, tileY, (byte) mode, bigheadCurse, false)) {
			// Continue moving in current direction.
			tryMove(mode);
		} else if (twoStepCurse && game.canMove(tileX, tileY, (byte) mode, bigheadCurse, false) && moved) {
			// Repeat last move.
			tryMove(mode);
			moved = false;
		} else {
			mode = 4; // Stopped.
			game.onBodyStopped(slot);			
		}
		
		// New tile.
		distance = 0;		
	}
	
	public int getTileX()
	{
		return posX >> 4;
	}

	public int getTileY()
	{
		// Undoes the -6 offset applied in place.
		return (posY + 6) >> 4;
	}
}
