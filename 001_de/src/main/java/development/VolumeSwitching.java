/*
 * Constructing this passes a fixed jar path to Volumes.mount, then runs KeyToolContainerModel.main
 * with no arguments.
 */
package development;

import de.garnetec.keytool.gui.KeyToolContainerModel;

import java.io.File;
import java.io.IOException;

public class VolumeSwitching {

	public VolumeSwitching() {
		
		// Any IOException is caught and dropped, so the constructor still returns normally.
		try
		{
			Volumes.mount(new File("c:\\test\\KeyTool.jar"));

			KeyToolContainerModel.main(new String[]{});

		} catch (IOException ex) {
		}
		
	}
	
	public static void main(String[] args) {
	}

}
