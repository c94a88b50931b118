/*
 * Holds the four status labels, built once in a static initializer when the class first loads.
 */
package unnamed;

public final class StatusText
{
	private static final byte[] prefixBytes = new byte[] {(byte)0xA9};
	
	public static final String[] statusNames;

	static
	{
		String prefix = new String(prefixBytes);
		// The copyright line is built but not used
		String copyrightText = new StringBuffer()
			.append(prefix)
			.append(" 2006 - 2008 Acme Handsets Ltd.")
			.toString();

		statusNames = new String[] {
				"Conectando",
				"Cargando",
				"Reproduciendo",
				"En pausa"
		};
	}
}
