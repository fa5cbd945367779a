/*
 * Reads a count-prefixed list of UTF strings into a static array, then fills string 34 by
 * substituting its %U placeholders with version values. getString returns null for out-of-range
 * indexes. Placeholder substitution replaces each %U in order, left to right.
 */
import java.io.DataInputStream;

/**
 * Access localized strings by their index. See {@link #getString(int)}.<br>
 * <br>
 * Strings are read from a data stream by {@link #loadStrings(DataInputStream)}.
 */
public final class StringTable
{
  public static String strings[];

  public static final void loadStrings(DataInputStream
      stream)
  {
    try
    {
      // The stream starts with an int count, followed by that many UTF strings.
      strings = new String[stream.readInt()];

      for (int i = 0; i < strings.length; ++i)
      {
        strings[i] = stream.readUTF();
      }

      // Set field for product version.
      String[] s = new String[] {
          GameMain.readAppProperty("MIDlet-Version"),
          String.valueOf(181),
          "20060928:1728",
          "$Name: DEER2_20060928-1719_J $",
      };
      // Each %U in string 34 takes the next value of s in order.
      strings[34] = formatString(34, s);

      return;
    }
    catch (Exception error)
    {
      return;
    }
  }

  public final static String getString(int index)
  {
    String string = null;

    if (index >= 0 && index < strings.length)
    {
      string = strings[index];
    }

    return string;
  }

  public final static String formatString(int index,
                                                String[] value)
  {
    // Substitutes into a copy of the stored string, so the table entry itself is unchanged.
    return substitutePlaceholders(new String(getString(index)), value);
  }

  // Substitute placeholders (%U.)
  public final static String substitutePlaceholders(
      String destination, String[] value)
  {
    String replaced = destination;

    // Each value replaces the first %U still present; e.g. "v%U (%U)" with {"1.0","181"} gives
    // "v1.0 (181)". Extra values are ignored and extra placeholders remain.
    for (int i = 0; i < value.length; ++i)
    {
      replaced = destination;
      int index = replaced.indexOf("%U");

      if (index != -1)
      {
        replaced = new StringBuffer().append(replaced.substring(0,
                                   index)).append(value[i]).append(
            replaced.substring(index +
                               "%U".length())).
            toString();
        destination = replaced;
      }
    }

    return replaced;
  }

  public final static String substitutePlaceholder(
      String destination, String value)
  {
    return substitutePlaceholders(destination, new String[] {value});
  }
}
