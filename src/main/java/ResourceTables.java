/**
 * The resource tables that ResourceLoader reads: how many entries each type has, and one flag byte
 * per entry in type order.
 */
public final class ResourceTables
{
	/** Entries per type of ResourceLoader.resourceExtensions: images 0 to 3, sounds 0 to 13. */
	public static int[] resourceCounts = {
		0,4,14,0,0,
		0,0,0,0,0,0,0,0};

	/** Loose files loaded by preloadAll (2|4): image 3 (Banner) and the sounds 1 to 13. */
	public static byte[] resourceFlags = {
		0,0,0,6,
		0,6,6,6,6,6,6,6,6,6,6,6,6,6};
}
