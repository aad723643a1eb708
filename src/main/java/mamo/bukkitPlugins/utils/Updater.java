/*
 * Asks a file listing service for the newest release of a project and can replace the plugin jar
 * with it. The constructor stores its settings, makes sure an autoUpdate config flag exists and
 * runs searchForUpdates at once. The search fills the latest-version fields and the
 * updatesAvaiable flag, which update() then checks before downloading. No search is made until the
 * current time is after dontUpdateBefore.
 */
package mamo.bukkitPlugins.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Updater {
	private JavaPlugin plugin;
	private File pluginFile;
	private int projectId;
	private boolean autoUpdate;
	private Calendar dontUpdateBefore;
	
	private String lastestVersionDownloadUrl;
	private String lastestVersionFileName;
	private String lastestVersionGameVersion;
	private String lastestVersionName;
	private String lastestVersionRelaseType;
	
	private boolean updatesAvaiable = false;

	public Updater(JavaPlugin plugin, File pluginFile, int projectId, Calendar dontUpdateBefore) {
		this.projectId = projectId;
		this.plugin = plugin;
		this.pluginFile = pluginFile;
		this.dontUpdateBefore = dontUpdateBefore;

		// A missing key is written as true and saved, so auto-update is on by default and the key
		// appears in the config file.
		if (!this.plugin.getConfig().contains("autoUpdate")) {
			this.plugin.getConfig().set("autoUpdate", true);
			this.plugin.saveConfig();
		}
		autoUpdate = this.plugin.getConfig().getBoolean("autoUpdate");
		
		searchForUpdates();
	}
	
	public void searchForUpdates() {
		if (Calendar.getInstance().after(dontUpdateBefore)) {
			try {
				// The endpoint comes from the updateUrl config entry, defaulting to the CurseForge
				// servermods files API, with projectIds appended; only the first line of the
				// response is parsed, as a JSON array.
				JSONArray versions = (JSONArray) JSONValue.parse(new BufferedReader(new InputStreamReader(new URL(plugin.getConfig().getString("updateUrl", "https://api.curseforge.com/servermods/files")+"?projectIds="+projectId).openStream())).readLine());
				if (versions.size() > 0) {
					// The last array element is taken as the latest version.
					JSONObject lastestVersion = (JSONObject) versions.get(versions.size()-1);
					lastestVersionDownloadUrl = (String) lastestVersion.get("downloadUrl");
					lastestVersionFileName = (String) lastestVersion.get("fileName");
					lastestVersionGameVersion = (String) lastestVersion.get("gameVersion");
					lastestVersionName = (String) lastestVersion.get("name");
					lastestVersionRelaseType = (String) lastestVersion.get("releaseType");
					// Any name that differs from the plugin's full name counts as an update,
					// whether older or newer; once set, the flag is not cleared here.
					if (!lastestVersionName.equals(plugin.getDescription().getFullName()))
						updatesAvaiable = true;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean areUpdatesAvaiable() {
		return updatesAvaiable;
	}
	
	public boolean isAutoUpdateEnabled() {
		return autoUpdate;
	}

	public String getLastestVersionDownloadUrl() {
		return lastestVersionDownloadUrl;
	}
	public String getLastestVersionFileName() {
		return lastestVersionFileName;
	}
	public String getLastestVersionGameVersion() {
		return lastestVersionGameVersion;
	}
	public String getLastestVersionName() {
		return lastestVersionName;
	}
	public String getLastestVersionRelaseType() {
		return lastestVersionRelaseType;
	}
	
	public boolean update() {
		// Does nothing and returns false unless both the config flag and a found update hold.
		if (autoUpdate && updatesAvaiable) {
			try {
				BufferedInputStream in = new BufferedInputStream(new URL(lastestVersionDownloadUrl).openStream());
				// Downloaded beside the plugin first, so a broken download leaves the plugin in place.
				File download = new File(pluginFile.getPath() + ".part");
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(download));
				int b;
				// Copies one byte at a time; the buffered streams keep this from costing a system
				// call per byte.
				while ((b = in.read()) != -1)
					out.write(b);
				out.flush();
				out.close();
				in.close();
				// The existing jar is replaced only after the whole download has been written and
				// closed.
				Files.move(download.toPath(), pluginFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return true;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
