/*
 * Writes a zero-filled mono 8-bit PCM WAV of whole seconds under dir, making any missing folders.
 * Unless title is null, it then tags title, artist, album and track with jaudiotagger, and it
 * returns the file.
 */
package com.belleno.bplayer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Makes the music the tests play: silent WAV files of whole seconds, tagged with jaudiotagger. */
class Music {
	private static final int RATE = 8000;
	private static final Logger TAGGER = Logger.getLogger("org.jaudiotagger");

	static File song(File dir, String file, int seconds, String title, String artist, String album, int track)
			throws Exception {
		TAGGER.setLevel(Level.OFF);
		File wav = new File(dir, file);
		wav.getParentFile().mkdirs();
		// One byte a sample at 8000 samples a second: 2 seconds give 16000 data bytes.
		int bytes = RATE * seconds;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
			out.writeBytes("RIFF");
			// DataOutputStream writes big-endian, so each number is byte-reversed for the
			// little-endian WAV header. The RIFF size is the 36 header bytes after it plus the
			// data, 16036 for 2 seconds.
			out.writeInt(Integer.reverseBytes(36 + bytes));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1)); // PCM
			out.writeShort(Short.reverseBytes((short) 1)); // mono
			out.writeInt(Integer.reverseBytes(RATE));
			out.writeInt(Integer.reverseBytes(RATE)); // bytes a second
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 8));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(bytes));
			out.write(new byte[bytes]);
		}
		if (title != null) {
			AudioFile audio = AudioFileIO.read(wav);
			Tag tag = audio.getTagOrCreateAndSetDefault();
			tag.setField(FieldKey.TITLE, title);
			tag.setField(FieldKey.ARTIST, artist);
			tag.setField(FieldKey.ALBUM, album);
			tag.setField(FieldKey.TRACK, String.valueOf(track));
			audio.commit();
		}
		return wav;
	}
}
