// Part of the phone stand-in (stubs/host, see README): the phone's equalizer presets, which
// Robolectric's own Equalizer shadow lacks (it has none). Everything else is Robolectric's.
package phone;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class EqualizerShadow extends ShadowEqualizer {
	static final String[] PRESETS = { "Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
			"Hip Hop", "Jazz", "Pop", "Rock" };

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		ByteBuffer p = parameter.duplicate().order(ByteOrder.nativeOrder());
		int kind = p.getInt(0);
		if (kind == Equalizer.PARAM_GET_NUM_OF_PRESETS)
			return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder())
					.putShort(0, (short) PRESETS.length));
		if (kind == Equalizer.PARAM_GET_PRESET_NAME && p.limit() >= 8)
			return Optional.of(ByteBuffer.wrap((PRESETS[p.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
		return super.getDefaultParameter(parameter);
	}
}
