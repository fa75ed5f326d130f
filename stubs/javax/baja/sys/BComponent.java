/* Stand-in for Niagara's javax.baja API (provided by the station): only what ossFTP uses. */
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.baja.util.IFuture;

/**
 * A component of the station. Its slots are the public static final Property
 * and Action fields of its classes, named after the field; a subclass field of
 * the same name overrides its parent's default. A component-valued default is
 * copied for each instance. Children added with add() are started with their
 * parent; an exception from started() is logged and the station goes on.
 */
public class BComponent extends BValue
{
  public BComponent()
  {
    for (Class<?> c = getClass(); c != BValue.class; c = c.getSuperclass())
    {
      for (Field field : c.getDeclaredFields())
      {
        Slot slot = slotOf(field);
        if (slot == null)
          continue;
        slot.name = field.getName();
        if (slots.containsKey(slot.name))
          continue;
        slots.put(slot.name, slot);
        flags.put(slot.name, slot.flags);
        if (slot instanceof Property)
        {
          Object value = ((Property) slot).defaultValue;
          values.put(slot.name, value instanceof BComponent ? adopt(((BComponent) value).newCopy(), slot.name) : value);
        }
      }
    }
  }

  /**
   * Facets are dropped in this stub, unlike Niagara, whose property keeps them.
   */
  protected static Property newProperty(int flags, Object defaultValue, BFacets facets)
  {
    return new Property(flags, defaultValue);
  }

  protected static Action newAction(int flags, BValue argument)
  {
    return new Action(flags);
  }

////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////
  public Slot getSlot(String name) { return slots.get(name); }
  public int getFlags(Slot slot) { return flags.get(slot.getName()); }
  public void setFlags(Slot slot, int slotFlags) { flags.put(slot.getName(), slotFlags); }

  public BValue get(Property property) { return (BValue) values.get(property.getName()); }
  public BValue get(String name) { return (BValue) values.get(name); }
  public String getString(Property property) { return (String) values.get(property.getName()); }
  public int getInt(Property property) { return (Integer) values.get(property.getName()); }
  public boolean getBoolean(Property property) { return (Boolean) values.get(property.getName()); }
  public long getLong(Property property) { return (Long) values.get(property.getName()); }

  public void set(Property property, BValue value, Context context) { put(property, value, context); }
  public void setString(Property property, String value, Context context) { put(property, value, context); }
  public void setInt(Property property, int value, Context context) { put(property, value, context); }
  public void setBoolean(Property property, boolean value, Context context) { put(property, value, context); }
  public void setLong(Property property, long value, Context context) { put(property, value, context); }

  private void put(Property property, Object value, Context context)
  {
    String name = property.getName();
    values.put(name, value instanceof BComponent ? adopt((BComponent) value, name) : value);
    changed(property, context);
  }

  /** Called after a property of this component is set. */
  public void changed(Property property, Context context)
  {
  }

////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////
  public String getName() { return name; }
  public BComponent getParent() { return parent; }

  /** Adds a child under the name, which must be free; a running parent starts it. */
  public void add(String childName, BValue child)
  {
    if (values.containsKey(childName))
      throw new IllegalArgumentException("Duplicate name: " + childName);
    values.put(childName, child instanceof BComponent ? adopt((BComponent) child, childName) : child);
    if (running && child instanceof BComponent)
      ((BComponent) child).start();
  }

  /** Removes the child of the name, as a user deleting it does. */
  public void remove(String childName) { values.remove(childName); }

  /** The child components that are of the class, in the order they were added. */
  @SuppressWarnings("unchecked")
  public <T extends BComponent> T[] getChildren(Class<T> type)
  {
    List<T> kids = new ArrayList<>();
    synchronized (values)
    {
      for (Object value : values.values())
        if (type.isInstance(value))
          kids.add(type.cast(value));
    }
    return kids.toArray((T[]) Array.newInstance(type, kids.size()));
  }

  private BComponent adopt(BComponent child, String childName)
  {
    child.parent = this;
    child.name = childName;
    return child;
  }

  private BComponent newCopy()
  {
    BComponent copy;
    try
    {
      copy = getClass().getConstructor().newInstance();
    }
    catch (ReflectiveOperationException ex)
    {
      throw new IllegalStateException("Cannot copy " + getClass().getName(), ex);
    }
    synchronized (values)
    {
      for (Map.Entry<String, Object> entry : values.entrySet())
      {
        Object value = entry.getValue();
        copy.values.put(entry.getKey(), value instanceof BComponent ? copy.adopt(((BComponent) value).newCopy(), entry.getKey()) : value);
      }
    }
    copy.flags.putAll(flags);
    return copy;
  }

////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////
  public boolean isRunning() { return running; }

  /** Starts this component, then its children, as the station does. */
  public void start()
  {
    running = true;
    try
    {
      started();
    }
    catch (Exception ex)
    {
      LOG.warning("[" + name + "] started() failed: " + ex);
    }
    for (BComponent kid : getChildren(BComponent.class))
      kid.start();
  }

  /** Stops the children, then this component. */
  public void stop()
  {
    for (BComponent kid : getChildren(BComponent.class))
      kid.stop();
    running = false;
    try
    {
      stopped();
    }
    catch (Exception ex)
    {
      LOG.warning("[" + name + "] stopped() failed: " + ex);
    }
  }

  public void started() throws Exception
  {
  }

  public void stopped() throws Exception
  {
  }

////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////
  /** An ASYNC action goes to post(); any other runs at once. */
  public BValue invoke(Action action, BValue argument, Context context)
  {
    if ((getFlags(action) & Flags.ASYNC) != 0)
    {
      post(action, argument, context);
      return null;
    }
    return doInvoke(action, argument, context);
  }

  public IFuture post(Action action, BValue argument, Context context)
  {
    doInvoke(action, argument, context);
    return null;
  }

  /** Runs the component's do<ActionName>() method. */
  public BValue doInvoke(Action action, BValue argument, Context context)
  {
    String actionName = action.getName();
    try
    {
      // The argument is ignored and only a no-argument do method is found in this stub, unlike
      // Niagara, which passes the argument to the action method.
      return (BValue) getClass().getMethod("do" + Character.toUpperCase(actionName.charAt(0)) + actionName.substring(1)).invoke(this);
    }
    catch (InvocationTargetException ex)
    {
      if (ex.getCause() instanceof RuntimeException)
        throw (RuntimeException) ex.getCause();
      throw new IllegalStateException(ex.getCause());
    }
    catch (ReflectiveOperationException ex)
    {
      throw new IllegalStateException("No action method for " + actionName, ex);
    }
  }

  private static Slot slotOf(Field field)
  {
    if (!Modifier.isStatic(field.getModifiers()) || !Slot.class.isAssignableFrom(field.getType()))
      return null;
    try
    {
      return (Slot) field.get(null);
    }
    catch (IllegalAccessException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private static final Logger LOG = Logger.getLogger("baja");

  private final Map<String, Slot> slots = new HashMap<>();
  private final Map<String, Integer> flags = Collections.synchronizedMap(new HashMap<String, Integer>());
  private final Map<String, Object> values = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
  private volatile boolean running;
  private BComponent parent;
  private String name;
}
