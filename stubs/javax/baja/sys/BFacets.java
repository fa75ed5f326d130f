/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values that describe a property: its units, field width, texts and so on. */
public final class BFacets extends BValue
{
  public static final String UNITS = "units";
  public static final String FIELD_WIDTH = "fieldWidth";
  public static final String SHOW_SECONDS = "showSeconds";
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";
  public static final String MIN = "min";
  public static final String MAX = "max";

  /**
   * Facets with the same values are unequal here, unlike Niagara.
   */
  public static BFacets make(String name, Object value)
  {
    BFacets facets = new BFacets();
    facets.values.put(name, value);
    return facets;
  }

  public static BFacets make(BFacets a, BFacets b)
  {
    BFacets facets = new BFacets();
    facets.values.putAll(a.values);
    facets.values.putAll(b.values);
    return facets;
  }

  public String toString() { return values.toString(); }

  private final Map<String, Object> values = new LinkedHashMap<>();
}
