/*
 * Persists the list of PlaylistEntry objects as one Java-serialized ArrayList in the app-private
 * file "playlists". Every public change reads the whole list with getPlaylists, edits it in memory
 * and writes it all back with writePlaylists, matching entries by name through
 * PlaylistEntry.equals. Read failures yield an empty list, and write failures are only printed.
 */
package com.welrolio.android.data;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class PlaylistHelper {
	
	public static boolean addPlaylist(Context context, PlaylistEntry playlist) {
		
		// A playlist whose name is already stored is rejected without writing.
		ArrayList<PlaylistEntry> oldPlaylists = getPlaylists(context);
		
		if (oldPlaylists.contains(playlist))
			return false;
		
		oldPlaylists.add(playlist);
		writePlaylists(context, oldPlaylists);
		
		return true;
	}
	
	public static boolean removePlaylist(Context context, PlaylistEntry playlist) {
		ArrayList<PlaylistEntry> oldPlaylists = getPlaylists(context);
		
		boolean result = oldPlaylists.remove(playlist);
		writePlaylists(context, oldPlaylists);
		
		return result;

	}
	
	public static PlaylistEntry getPlaylist(Context context, String playlistName) {
		ArrayList<PlaylistEntry> playlists = getPlaylists(context);
		for (PlaylistEntry entry : playlists) {
			
			if (entry.getName().equals(playlistName))
				return entry;
		}
		
		return null;
	}
	
	public static boolean savePlaylist(Context context, PlaylistEntry playlist) {
		
		ArrayList<PlaylistEntry> oldPlaylists = getPlaylists(context);
		
		// Replacing by name drops the old entry and appends the new one, so a saved playlist moves
		// to the end of the list.
		if (oldPlaylists.contains(playlist))
			oldPlaylists.remove(playlist);
		
		oldPlaylists.add(playlist);
		writePlaylists(context, oldPlaylists);
		
		return true;
	}
	
	public static void removePlaylists(Context context, ArrayList<PlaylistEntry> playlists) {
		ArrayList<PlaylistEntry> oldPlaylists = getPlaylists(context);
		
		for (PlaylistEntry playlist : playlists) {
			oldPlaylists.remove(playlist);
		}
		writePlaylists(context, oldPlaylists);
	}

	/**
	 * A missing file, unreadable data or an object other than an ArrayList all lead to a new empty
	 * list, so callers never get null.
	 */
	public static ArrayList<PlaylistEntry> getPlaylists(Context context) {

		try (FileInputStream fis = context.openFileInput("playlists");
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			
			Object readObject = ois.readObject();
			if (readObject instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<PlaylistEntry> ret = (ArrayList<PlaylistEntry>) readObject;
				
				return ret;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		
		return new ArrayList<PlaylistEntry>();
	}
	
	/**
	 * Overwrites the whole file; exceptions are printed, not thrown, so callers return their
	 * result whether or not the write took effect.
	 */
	private static void writePlaylists(Context context, ArrayList<PlaylistEntry> playlists) {
		try (FileOutputStream fos = context.openFileOutput("playlists", Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			
			oos.writeObject(playlists);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
