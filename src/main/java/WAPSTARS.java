/*
 * MIDlet that hands a start configuration to VservManager before its own code runs, then opens a
 * fixed URL through the platform and ends by handing an end configuration to VservManager.
 * startApp and pauseApp check the static VservManager.startMainApp flag to decide whether the main
 * app may run yet. The static flags isStartInstanceRunning and isEndInstanceRunning are set once
 * and never cleared, so each VservManager hand-off happens at most once.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class WAPSTARS extends MIDlet
  implements CommandListener
{

  private String url;
  /**
   * Set on the first startMainApp call; any later call takes the close path instead.
   */
  private boolean started;
  private Command open;
  private Command exit;
  /**
   * Shared static table, rebuilt before each VservManager construction; the start and end tables
   * differ in their template value.
   */
  static Hashtable configHashTable;
  static MIDlet vservMidlet;
  static boolean isStartInstanceRunning = false;
  static boolean isEndInstanceRunning = false;

  /**
   * The first call launches the browser and then shows a form with Open and Exit; a later call,
   * such as startApp running again after a pause, goes straight to closeApp.
   */
  public void startMainApp()
  {
    if(!started)
    {
      started = true;
      launchBrowser();
      Form form = new Form("WAPSTARS");

      form.addCommand(open);
      form.addCommand(exit);
      form.setCommandListener(this);
      Display.getDisplay(this).setCurrent(form);
    } else
    {
      closeApp();
    }
  }

  public void pauseMainApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public void closeApp()
  {
    // Assigned before the guard, so the static reference points at this MIDlet even when the end
    // hand-off is skipped.
    vservMidlet = this;
    //To avoid multiple instances of end Ad
    if(isEndInstanceRunning)
      return;
    else
        isEndInstanceRunning = true;

    configHashTable = new Hashtable();
    configHashTable.put("staticAdOnlyOnFailure","false");
    configHashTable.put("zoneId","YOUR_ZONE_ID");
    configHashTable.put("viewMandatory","true");
    configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
    // Five width-by-height sizes joined by '|'.
    configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
    configHashTable.put("staticAdPosition","0");
    configHashTable.put("staticAdTemplate","staticAd_end.txt");
    configHashTable.put("showAds", "true");
    new VservManager(vservMidlet,configHashTable).showAtEnd();
  }

  /**
   * Under MIDP, platformRequest returning true means the MIDlet must exit before the request is
   * served, so closeApp follows at once; on false, the app closes only on the listed platforms,
   * after a 100 ms pause.
   */
  public void launchBrowser()
  {
  try {
         if (platformRequest(url)) {
             closeApp();
         } else {
                 try {
                     Thread.sleep(100);
                 } catch (Exception e) {
                 }
            // If the property is unset, toLowerCase throws, and the catch below runs the same end
            // sequence as closeApp.
            String platform = System.getProperty("microedition.platform").toLowerCase();
            // Close on Nokia, Sony Ericsson and BlackBerry handsets
	    if (platform.indexOf("nokia") != -1 || platform.indexOf("sonyericsson") != -1 || platform.indexOf("rim") != -1) {
                 closeApp();
             }
         }

     }catch(Exception ex){
                     // Repeats closeApp inline, guard included, so an exception from
                     // platformRequest or the platform check still ends through the end hand-off.
                     vservMidlet = this;
                     //To avoid multiple instances of end Ad
                     if(isEndInstanceRunning)
                       return;
                     else
                         isEndInstanceRunning = true;

                     configHashTable = new Hashtable();
                     configHashTable.put("staticAdOnlyOnFailure","false");
                     configHashTable.put("zoneId","YOUR_ZONE_ID");
                     configHashTable.put("viewMandatory","true");
                     configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
                     configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
                     configHashTable.put("staticAdPosition","0");
                     configHashTable.put("staticAdTemplate","staticAd_end.txt");
                     configHashTable.put("showAds", "true");
                     new VservManager(vservMidlet,configHashTable).showAtEnd();
    }

}

  public void commandAction(Command command, Displayable displayable)
  {
    if(command == open)
    {
      // The closeApp call after this returns at once when launchBrowser already closed the app,
      // because the end guard is then set.
      launchBrowser();
      closeApp();
    } else
    if(command == exit)
      closeApp();
  }

  public void pauseApp()
  {
    // Until VservManager sets this flag the main app has not started, so there is nothing to
    // pause.
    if(!VservManager.startMainApp)
      return;
    else
      pauseMainApp();
  }

  public void constructorMainApp() {
     // startMainApp needs these fields set first.
     url = "http://games.example";
     open = new Command("Open", Command.OK, 0);
     exit = new Command("Exit", Command.EXIT, 0);
  }

  protected void startApp() {
    // Once the flag is set, each resume goes to startMainApp instead of repeating the start
    // sequence.
    if(VservManager.startMainApp) {
      startMainApp();
      return;
    }

    //To avoid multiple instances of start Ad
    if(isStartInstanceRunning)
      return;
    else
        isStartInstanceRunning = true;

    configHashTable = new Hashtable();
    configHashTable.put("staticAdOnlyOnFailure","false");
    configHashTable.put("staticAdTemplate","staticAd_start.txt");
    configHashTable.put("zoneId","YOUR_ZONE_ID");
    configHashTable.put("viewMandatory","true");
    configHashTable.put("staticAdPosition", "0");
    configHashTable.put("staticAdResource","Your_Resource_Name.Extention");
    configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
    configHashTable.put("showAds", "true");
    // Passes this MIDlet directly; vservMidlet is only assigned on the end path.
    new VservManager(this,configHashTable).showAtStart();
  }

}
