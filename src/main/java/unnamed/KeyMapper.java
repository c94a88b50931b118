package unnamed;

/**
 * Turns MIDP key codes into the action codes the screens switch on: 1-5 the digit keys 1-5, 10
 * the 0 key (pause), 11 '#' (next song), 12 '*' (mute), 13 left, 14 right, 15 up, 16 down,
 * 17 fire, 18 the clear key; any other key is 0.
 */
public final class KeyMapper {
	public static int mapKey(int keyCode) {
		// Digits 1-5 map to their own value. For example, '3' (51) minus '0' (48) gives 3.
		if (keyCode >= '1' && keyCode <= '5') {
			return keyCode - '0';
		}
		// Any code not listed, negative ones included, maps to 0.
		switch (keyCode) {
		case '0':
			return 10;
		case '#':
			return 11;
		case '*':
			return 12;
		case -3:
			return 13;
		case -4:
			return 14;
		case -1:
			return 15;
		case -2:
			return 16;
		case -5:
			return 17;
		case -8:
			return 18;
		default:
			return 0;
		}
	}
}
