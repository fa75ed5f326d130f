/*
 * The start: a plain stand-in for a Niagara station running this module. It
 * does a station's part and no more: it creates the module's components,
 * starts them, invokes their actions as a user would, waits for the transfer
 * workers and prints each component's state. No licence can be had outside a
 * licensed station, so the components end in the licence fault.
 */
package station;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;

import com.privanex.ossFTP.BDirectoryTransfer;
import com.privanex.ossFTP.BFileTransfer;
import com.privanex.ossFTP.BOssFileClear;
import com.privanex.ossFTP.BOssFtpService;

public class Station
{
  public static void main(String[] args)
  {
    BComponent station = new BComponent();
    BOssFtpService service = new BOssFtpService();
    BOssFileClear fileClear = new BOssFileClear();
    station.add("OssFtpService", service);
    station.add("OssFileClear", fileClear);
    station.start();

    service.newFtpFileTransfer();
    service.newFtpDirectoryTransfer();
    service.newSftpFileTransfer();
    service.newSftpDirectoryTransfer();
    service.getChildren(BFileTransfer.class)[0].transferFile();
    service.getChildren(BDirectoryTransfer.class)[0].transferFiles();
    fileClear.clearFiles();

    // stopping lets each transfer worker finish its queued work
    station.stop();

    print(service);
    for (BComponent transfer : service.getChildren(BComponent.class))
      print(transfer);
    print(fileClear);
  }

  /** Prints the component's name, its status (or its fault flag) and its fault cause. */
  private static void print(BComponent component)
  {
    Slot status = component.getSlot("status");
    Object state = status != null ? component.get((Property) status)
        : component.getBoolean((Property) component.getSlot("fault")) ? "Ok" : "Fault";
    System.out.println(component.getName() + ": " + state + ", fault cause: \""
        + component.getString((Property) component.getSlot("faultCause")) + "\"");
  }
}
