/*
 * Builds a local array of digit strings and a buffer, keeping neither.
 */
package unnamed;

public final class Strings
{
  public Strings(GameCanvas game)
  {
    String[] codes = { "4357", "636", "377", "53835", "25663", "77333", "927" };
    new StringBuffer();
  }
}
