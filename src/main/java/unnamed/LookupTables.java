package unnamed;

/**
 * Pixel tables of the player's control bar: blank flat placeholders, each exactly as large as the
 * drawRGB call in PlayerTab.drawControls reads it. Lit and unlit states get different shades.
 */
public final class LookupTables {
	/**
	 * Every color has alpha 0xFF in its top byte, so every pixel is opaque.
	 */
	private static final int BAR = 0xFF4A4A6A;
	private static final int BAR_EDGE = 0xFF2A2A40;
	private static final int PANEL = 0xFF30304A;
	private static final int LIT = 0xFF40E040;
	private static final int UNLIT = 0xFF606060;
	private static final int ICON = 0xFFF0F0F0;

	/** Control bar: middle column, left and right ends (23 high). */
	public static final int[] barMiddle = flat(1 * 23, BAR);
	/**
	 * The left and right ends hold the same color but are separate arrays, so changing one leaves
	 * the other as it is.
	 */
	public static final int[] barLeft = flat(4 * 23, BAR_EDGE);
	public static final int[] barRight = flat(4 * 23, BAR_EDGE);
	/** Time panel: middle column, left and right ends (16 high). */
	public static final int[] timePanelMiddle = flat(1 * 16, PANEL);
	public static final int[] timePanelLeft = flat(4 * 16, BAR_EDGE);
	public static final int[] timePanelRight = flat(4 * 16, BAR_EDGE);
	/** Progress fill and empty track (1 x 4). */
	public static final int[] progressFill = flat(1 * 4, LIT);
	public static final int[] progressTrack = flat(1 * 4, UNLIT);
	/** Pause bar (6 x 13). */
	public static final int[] pauseBar = flat(6 * 13, 0xFFE0C040);
	/** Volume bar lit and unlit (3 x 12). */
	public static final int[] volumeBarLit = flat(3 * 12, LIT);
	public static final int[] volumeBarUnlit = flat(3 * 12, UNLIT);
	/** Play button (12 x 15). */
	public static final int[] playButton = flat(12 * 15, 0xFF40C0F0);
	/** Speaker (9 x 11) and muted speaker (13 x 11). */
	public static final int[] speaker = flat(9 * 11, ICON);
	public static final int[] speakerMuted = flat(13 * 11, 0xFFE04040);
	/** Speaker waves, top and bottom (5 x 5). */
	public static final int[] speakerWavesTop = flat(5 * 5, ICON);
	public static final int[] speakerWavesBottom = flat(5 * 5, ICON);
	/** Progress knob (11 x 10). */
	public static final int[] progressKnob = flat(11 * 10, 0xFFFFFFFF);

	/** Spinner dot frames (4 x 4): idle, trailing, near trailing, current. */
	public static final int[][] spinnerDots = { flat(16, 0xFF505050), flat(16, 0xFF808080),
			flat(16, 0xFFB0B0B0), flat(16, 0xFFFFFFFF) };

	/** Offsets (x, y below the bar top) of the 8 spinner dots, in a ring over the play button. */
	public static final int[][] spinnerDotOffsets = { { 11, 6 }, { 15, 8 }, { 17, 13 }, { 15, 18 }, { 11, 21 },
			{ 7, 18 }, { 5, 13 }, { 7, 8 } };

	/**
	 * Each call fills a new array, so no two tables share storage. The size is width times height;
	 * the play button is 12 * 15 = 180 pixels.
	 */
	private static int[] flat(int size, int color) {
		int[] pixels = new int[size];
		for (int i = 0; i < size; i++) {
			pixels[i] = color;
		}
		return pixels;
	}
}
