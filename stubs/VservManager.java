// Stand-in for the VservManager ad SDK. The SDK is an ad service and is not rebuilt here: this
// stand-in shows no ad and calls no network. It only hands over to the app after the start ad and
// ends the MIDlet after the end ad, as the SDK does once an ad is done. The config is not read.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{

  public static boolean startMainApp;
  private MIDlet midlet;

  public VservManager(MIDlet midlet, Hashtable config)
  {
    this.midlet = midlet;
  }

  public void showAtStart()
  {
    startMainApp = true;
    ((WAPSTARS) midlet).constructorMainApp();
    ((WAPSTARS) midlet).startMainApp();
  }

  public void showAtEnd()
  {
    midlet.notifyDestroyed();
  }

}
