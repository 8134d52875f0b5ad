/*
 * Drives the WAPSTARS MIDlet through MicroEmulator's headless host and checks what it asks of the
 * device. launch resets the shared static record and starts the host with Device as an
 * implementation, which swaps the bridge's emulator for a proxy. Each emulator call the MIDlet
 * makes then passes through Device.invoke, which logs platformRequest URLs, counts notifyDestroyed
 * calls and sets the platform property before forwarding to the real host. Tests read those
 * statics afterwards, and command and press find and fire soft keys on the current screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.device.ui.CommandUI;
import org.microemu.microedition.ImplementationInitialization;

/** Runs WAPSTARS in MicroEmulator's headless host, which gives each launch a fresh MIDlet class loader. */
public class WAPSTARSTest
{

  /**
   * The exact request list one launch should produce; tests compare requests to it, so order and
   * count both matter.
   */
  static final List<String> URL = Arrays.asList("http://games.example");
  /**
   * URLs passed to platformRequest, in call order, since the last launch.
   */
  static List<String> requests = new ArrayList<String>();
  /**
   * Number of notifyDestroyed calls since the last launch.
   */
  static int ends;
  static String platform;
  static Boolean requestAnswer; // null: the request fails

  /** Given to the host by --impl: wraps its emulator before the MIDlet starts, to see what reaches the device. */
  public static class Device implements ImplementationInitialization, InvocationHandler
  {
    /**
     * Captured when Device is constructed, before registerImplementation replaces the bridge's
     * emulator, so forwarding reaches the real host rather than the proxy itself.
     */
    MicroEmulator host = MIDletBridge.getMicroEmulator();

    public void registerImplementation(Map parameters)
    {
      // From here on, emulator calls made through the bridge go to invoke.
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
          getClass().getClassLoader(), new Class[] {MicroEmulator.class}, this));
    }

    /**
     * Both callbacks are required by the interface and need no action here.
     */
    public void notifyMIDletStart() {}
    public void notifyMIDletDestroyed() {}

    public Object invoke(Object proxy, Method method, Object[] args) throws Exception
    {
      if(method.getName().equals("platformRequest"))
      {
        requests.add((String) args[0]);
        // Proxy rethrows unchecked exceptions unchanged, so the MIDlet sees this exception from
        // platformRequest.
        if(requestAnswer == null)
          throw new IllegalStateException("no browser");
        // The host is always asked first; requestAnswer only matters when the host returns false.
        return Boolean.valueOf(host.platformRequest((String) args[0]) || requestAnswer.booleanValue());
      }
      if(method.getName().equals("notifyDestroyed"))
        ends++;
      // The host asks for this just before it creates the MIDlet, after it has set the device's properties.
      if(method.getName().equals("getRecordStoreManager"))
        MIDletSystemProperties.setProperty("microedition.platform", platform);
      // Counted and intercepted calls are still forwarded, so the host really destroys the MIDlet.
      return method.invoke(host, args);
    }
  }

  static MIDletAccess launch(String platform, Boolean requestAnswer)
  {
    // The record is static and shared, so it is cleared before each launch.
    requests.clear();
    ends = 0;
    WAPSTARSTest.platform = platform;
    WAPSTARSTest.requestAnswer = requestAnswer;
    Headless.main(new String[] {"--impl", Device.class.getName(), "--appclasspath", "target/classes", "WAPSTARS"});
    return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
  }

  /** The soft key labelled so on the current screen, which the host shows on its event thread. */
  static Command command(MIDletAccess midlet, String label) throws InterruptedException
  {
    DisplayAccess display = midlet.getDisplayAccess();
    // Polls for up to 100 × 20 ms, about two seconds, while the event thread builds the first
    // screen.
    for(int i = 0; i < 100 && display.getCurrentUI() == null; i++)
      Thread.sleep(20);
    List commands = display.getCurrentUI().getCommandsUI();
    for(int i = 0; i < commands.size(); i++)
      if(((CommandUI) commands.get(i)).getCommand().getLabel().equals(label))
        return ((CommandUI) commands.get(i)).getCommand();
    throw new AssertionError("no soft key " + label);
  }

  static void press(MIDletAccess midlet, String label) throws InterruptedException
  {
    // Delivers the command to the current screen the same way a soft key press would.
    midlet.getDisplayAccess().commandAction(command(midlet, label), midlet.getDisplayAccess().getCurrent());
  }

  /** A launch that ends the MIDlet right after it asks the device for the URL. */
  static void assertEndsAtLaunch(String platform, Boolean requestAnswer)
  {
    launch(platform, requestAnswer);
    // The message names the platform and answer so a failing case in the list can be identified.
    assertEquals(platform + " " + requestAnswer, URL, requests);
    assertEquals(platform + " " + requestAnswer, 1, ends);
  }

  @Test
  public void launchAsksForTheUrlAndShowsTheForm() throws InterruptedException
  {
    MIDletAccess midlet = launch("MicroEmulator", Boolean.FALSE);
    assertEquals(Command.OK, command(midlet, "Open").getCommandType());
    assertEquals(Command.EXIT, command(midlet, "Exit").getCommandType());
    assertTrue(midlet.getDisplayAccess().getCurrent() instanceof Form);
    assertEquals("WAPSTARS", midlet.getDisplayAccess().getCurrent().getTitle());
    assertEquals(URL, requests);
    assertEquals(0, ends);
  }

  @Test
  public void exitEndsTheMidletOnce() throws InterruptedException
  {
    press(launch("MicroEmulator", Boolean.FALSE), "Exit");
    assertEquals(1, ends);
  }

  @Test
  public void openAsksForTheUrlAgainThenEndsOnce() throws InterruptedException
  {
    MIDletAccess midlet = launch("MicroEmulator", Boolean.FALSE);
    requestAnswer = Boolean.TRUE; // launchBrowser ends the MIDlet, then commandAction's closeApp returns
    press(midlet, "Open");
    // One request comes from launch and one from Open.
    assertEquals(Arrays.asList(URL.get(0), URL.get(0)), requests);
    assertEquals(1, ends);
  }

  @Test
  public void pauseKeepsRunningAndResumeEnds() throws Exception
  {
    MIDletAccess midlet = launch("MicroEmulator", Boolean.FALSE);
    // Pausing alone must not end the MIDlet; ending happens only once startApp runs again.
    midlet.pauseApp();
    assertEquals(0, ends);
    midlet.startApp();
    assertEquals(1, ends);
  }

  @Test
  public void closesRightAfterTheBrowserRequest()
  {
    assertEndsAtLaunch("Nokia6300/07.21", Boolean.FALSE);
    assertEndsAtLaunch("SonyEricssonK800i/R1KG001", Boolean.FALSE);
    assertEndsAtLaunch("RIM BlackBerry 8100", Boolean.FALSE);
    // Launches with no platform name given.
    assertEndsAtLaunch(null, Boolean.FALSE);
    // A request the device reports as handled ends the MIDlet even on the platform that otherwise
    // shows the form.
    assertEndsAtLaunch("MicroEmulator", Boolean.TRUE);
    // A request that throws also ends the MIDlet.
    assertEndsAtLaunch("MicroEmulator", null);
  }
}
