public class Geometry
{
	// Sine of the 32 directions times 64, for a quarter turn.
	// Direction 0 points right, 8 down, 16 left, 24 up.
	private static final byte[] SINE = {0, 12, 24, 36, 45, 53, 59, 63, 64};
	
	// Unit step of a direction, times 64.
	public static int stepX(int dir)
	{
		// Cosine is the sine a quarter turn (8 directions) later: stepX(0) = stepY(8) = 64,
		// stepX(8) = stepY(16) = 0.
		return stepY(dir + 8);
	}
	
	public static int stepY(int dir)
	{
		dir &= 31;
		if (dir <= 8)
			return SINE[dir];
		if (dir <= 16)
			return SINE[16 - dir];
		if (dir <= 24)
			return -SINE[dir - 16];
		return -SINE[32 - dir];
	}
	
	// Direction from the first point toward the second.
	public static int angleBetween(int x1, int y1, int x2, int y2)
	{
		int best = 0;
		// Starts below any dot, so the first direction always wins once; when both points coincide
		// every dot is 0 and direction 0 is returned.
		int bestDot = Integer.MIN_VALUE;
		for (int dir = 0; dir < 32; dir++) {
			int dot = (x2 - x1) * stepX(dir) + (y2 - y1) * stepY(dir);
			if (dot > bestDot) {
				bestDot = dot;
				best = dir;
			}
		}
		return best;
	}
	
	// Integer square root of the squared distance (Newton's method).
	public static int distance(int x1, int y1, int x2, int y2)
	{
		int square = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
		int root = square;
		int next = (root + 1) >> 1;
		// Runs while the estimate falls: square 25 goes 25, 13, 7, 5, 5. Square 0 gives next 0 at
		// once, so nothing is divided by zero.
		while (next < root) {
			root = next;
			next = (root + square / root) >> 1;
		}
		return root;
	}
}
