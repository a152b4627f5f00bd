/*
 * Stores nine ordered string lists, tagged 1 to 9, as an immutable Wire protobuf message, and
 * keeps unrecognised fields as a raw byte string. Instances come either from VideoExt.Builder,
 * whose lists the constructor freezes into unmodifiable copies, or from VideoExtAdapter.decode,
 * which appends each decoded string to the matching builder list and then calls build. On output,
 * VideoExtAdapter.encode writes tags 1 through 9 in order and then the retained unknown bytes,
 * while encodedSize adds up exactly the same pieces. equals, hashCode and toString all cover the
 * nine lists together with the unknown bytes, and the hash is stored after its first computation.
 */
package com.tencent.protocol.sspservice;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;
import java.util.List;

public final class VideoExt extends Message<VideoExt, VideoExt.Builder> {

	/**
	 * Single adapter instance, passed to the superclass by both constructors and used by other
	 * messages to embed a VideoExt.
	 */
	public static final ProtoAdapter<VideoExt> ADAPTER = new VideoExtAdapter();

	/**
	 * Tags 1 to 9 here have to match the case labels in VideoExtAdapter.decode and the tag numbers
	 * in encode and encodedSize. A mismatch sends that field's data into the unknown bytes when
	 * decoding.
	 */
	@WireField(
		tag = 1,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> start_track_urls;

	@WireField(
		tag = 2,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> quarter_track_urls;

	@WireField(
		tag = 3,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> half_track_urls;

	@WireField(
		tag = 4,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> three_quarter_track_urls;

	@WireField(
		tag = 5,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> pause_track_urls;

	@WireField(
		tag = 6,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> resume_track_urls;

	@WireField(
		tag = 7,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> complete_track_urls;

	@WireField(
		tag = 8,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> close_track_urls;

	@WireField(
		tag = 9,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> reward_track_urls;

	public VideoExt(List<String> start_track_urls, List<String> quarter_track_urls,
			List<String> half_track_urls, List<String> three_quarter_track_urls,
			List<String> pause_track_urls, List<String> resume_track_urls,
			List<String> complete_track_urls, List<String> close_track_urls,
			List<String> reward_track_urls) {
		// Delegates with ByteString.EMPTY, so a message built this way carries no unknown fields.
		this(start_track_urls, quarter_track_urls, half_track_urls, three_quarter_track_urls,
				pause_track_urls, resume_track_urls, complete_track_urls, close_track_urls,
				reward_track_urls, ByteString.EMPTY);
	}

	public VideoExt(List<String> start_track_urls, List<String> quarter_track_urls,
			List<String> half_track_urls, List<String> three_quarter_track_urls,
			List<String> pause_track_urls, List<String> resume_track_urls,
			List<String> complete_track_urls, List<String> close_track_urls,
			List<String> reward_track_urls, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		// The unmodifiable copies make the message immutable: adding to a builder's list after
		// build leaves every built VideoExt unchanged. The first argument is only the field name
		// used in any error from the copy.
		this.start_track_urls = Internal.immutableCopyOf("start_track_urls", start_track_urls);
		this.quarter_track_urls = Internal.immutableCopyOf("quarter_track_urls", quarter_track_urls);
		this.half_track_urls = Internal.immutableCopyOf("half_track_urls", half_track_urls);
		this.three_quarter_track_urls = Internal.immutableCopyOf("three_quarter_track_urls",
				three_quarter_track_urls);
		this.pause_track_urls = Internal.immutableCopyOf("pause_track_urls", pause_track_urls);
		this.resume_track_urls = Internal.immutableCopyOf("resume_track_urls", resume_track_urls);
		this.complete_track_urls = Internal.immutableCopyOf("complete_track_urls", complete_track_urls);
		this.close_track_urls = Internal.immutableCopyOf("close_track_urls", close_track_urls);
		this.reward_track_urls = Internal.immutableCopyOf("reward_track_urls", reward_track_urls);
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		// Each field becomes an independent mutable copy, so changing the returned builder cannot
		// alter this message. Adding the unknown fields means build on an unchanged builder
		// produces an equal message.
		builder.startTrackUrls = Internal.copyOf("start_track_urls", start_track_urls);
		builder.quarterTrackUrls = Internal.copyOf("quarter_track_urls", quarter_track_urls);
		builder.halfTrackUrls = Internal.copyOf("half_track_urls", half_track_urls);
		builder.threeQuarterTrackUrls = Internal.copyOf("three_quarter_track_urls", three_quarter_track_urls);
		builder.pauseTrackUrls = Internal.copyOf("pause_track_urls", pause_track_urls);
		builder.resumeTrackUrls = Internal.copyOf("resume_track_urls", resume_track_urls);
		builder.completeTrackUrls = Internal.copyOf("complete_track_urls", complete_track_urls);
		builder.closeTrackUrls = Internal.copyOf("close_track_urls", close_track_urls);
		builder.rewardTrackUrls = Internal.copyOf("reward_track_urls", reward_track_urls);
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof VideoExt)) return false;
		VideoExt o = (VideoExt) other;
		// Checks the unknown bytes first, then each list in declaration order, stopping at the
		// first difference. List equality depends on order, so [a, b] and [b, a] are different.
		return unknownFields().equals(o.unknownFields())
				&& start_track_urls.equals(o.start_track_urls)
				&& quarter_track_urls.equals(o.quarter_track_urls)
				&& half_track_urls.equals(o.half_track_urls)
				&& three_quarter_track_urls.equals(o.three_quarter_track_urls)
				&& pause_track_urls.equals(o.pause_track_urls)
				&& resume_track_urls.equals(o.resume_track_urls)
				&& complete_track_urls.equals(o.complete_track_urls)
				&& close_track_urls.equals(o.close_track_urls)
				&& reward_track_urls.equals(o.reward_track_urls);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// The cached value 0 doubles as "not computed". Otherwise the hash folds each list in with
		// result*37+list.hashCode(). For example, if the unknown-field hash were u and every list
		// were empty (hash 1), the first steps give u*37+1, then (u*37+1)*37+1, and so on for all
		// nine lists, with overflow wrapping.
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + start_track_urls.hashCode();
			result = result * 37 + quarter_track_urls.hashCode();
			result = result * 37 + half_track_urls.hashCode();
			result = result * 37 + three_quarter_track_urls.hashCode();
			result = result * 37 + pause_track_urls.hashCode();
			result = result * 37 + resume_track_urls.hashCode();
			result = result * 37 + complete_track_urls.hashCode();
			result = result * 37 + close_track_urls.hashCode();
			result = result * 37 + reward_track_urls.hashCode();
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Empty lists are skipped entirely.
		if (!start_track_urls.isEmpty())
			builder.append(", start_track_urls=").append(start_track_urls);
		if (!quarter_track_urls.isEmpty())
			builder.append(", quarter_track_urls=").append(quarter_track_urls);
		if (!half_track_urls.isEmpty())
			builder.append(", half_track_urls=").append(half_track_urls);
		if (!three_quarter_track_urls.isEmpty())
			builder.append(", three_quarter_track_urls=").append(three_quarter_track_urls);
		if (!pause_track_urls.isEmpty())
			builder.append(", pause_track_urls=").append(pause_track_urls);
		if (!resume_track_urls.isEmpty())
			builder.append(", resume_track_urls=").append(resume_track_urls);
		if (!complete_track_urls.isEmpty())
			builder.append(", complete_track_urls=").append(complete_track_urls);
		if (!close_track_urls.isEmpty())
			builder.append(", close_track_urls=").append(close_track_urls);
		if (!reward_track_urls.isEmpty())
			builder.append(", reward_track_urls=").append(reward_track_urls);
		// Strips the leading ", " that every appended part starts with. If only pause_track_urls
		// is [a], the buffer ", pause_track_urls=[a]" becomes "VideoExt{pause_track_urls=[a]}".
		return builder.replace(0, 2, "VideoExt{").append('}').toString();
	}

	public static final class Builder extends Message.Builder<VideoExt, Builder> {
		public List<String> startTrackUrls;

		public List<String> quarterTrackUrls;

		public List<String> halfTrackUrls;

		public List<String> threeQuarterTrackUrls;

		public List<String> pauseTrackUrls;

		public List<String> resumeTrackUrls;

		public List<String> completeTrackUrls;

		public List<String> closeTrackUrls;

		public List<String> rewardTrackUrls;

		public Builder() {
			// Fresh empty mutable lists allow decode to call add without any null checks.
			startTrackUrls = Internal.newMutableList();
			quarterTrackUrls = Internal.newMutableList();
			halfTrackUrls = Internal.newMutableList();
			threeQuarterTrackUrls = Internal.newMutableList();
			pauseTrackUrls = Internal.newMutableList();
			resumeTrackUrls = Internal.newMutableList();
			completeTrackUrls = Internal.newMutableList();
			closeTrackUrls = Internal.newMutableList();
			rewardTrackUrls = Internal.newMutableList();
		}

		@Override
		public VideoExt build() {
			// Passes the builder's live lists. The constructor copies them, so the builder can be
			// reused or changed afterwards.
			return new VideoExt(startTrackUrls, quarterTrackUrls, halfTrackUrls,
					threeQuarterTrackUrls, pauseTrackUrls, resumeTrackUrls, completeTrackUrls,
					closeTrackUrls, rewardTrackUrls, super.buildUnknownFields());
		}
	}

	private static final class VideoExtAdapter extends ProtoAdapter<VideoExt> {
		public VideoExtAdapter() {
			// Marks VideoExt as written length-prefixed when it is nested inside another message.
			super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, VideoExt.class);
		}

		@Override
		public int encodedSize(VideoExt value) {
			// Each repeated term is 0 for an empty list. The total has to match what encode
			// produces byte for byte, so a field added to one method must be added to the other
			// with the same tag.
			return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.start_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.quarter_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.half_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.three_quarter_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.pause_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.resume_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(7, value.complete_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.close_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(9, value.reward_track_urls)
					+ value.unknownFields().size();
		}

		@Override
		public VideoExt redact(VideoExt value) {
			// Redaction here only clears the unknown fields. All nine lists pass through
			// unchanged.
			Builder builder = value.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}

		@Override
		public VideoExt decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			int tag;
			// Loops until nextTag reports -1, the end of this message. A tag seen several times
			// adds one string per occurrence, in wire order. For example, tag 7 twice then tag 9
			// once gives completeTrackUrls two entries and rewardTrackUrls one.
			while ((tag = reader.nextTag()) != -1) {
				switch (tag) {
				case 1:
					builder.startTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 2:
					builder.quarterTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 3:
					builder.halfTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 4:
					builder.threeQuarterTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 5:
					builder.pauseTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 6:
					builder.resumeTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 7:
					builder.completeTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 8:
					builder.closeTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 9:
					builder.rewardTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				default:
					// Any tag outside 1 to 9, such as 10, is read according to its peeked wire
					// type and kept in the builder. encode later writes it back unchanged.
					com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
					break;
				}
			}
			// endMessage needs the token returned by beginMessage to finish reading this nested
			// message correctly.
			reader.endMessage(token);
			return builder.build();
		}

		@Override
		public void encode(ProtoWriter writer, VideoExt value) throws IOException {
			// Writes in ascending tag order. The repeated adapter writes one tagged string per
			// element and nothing for an empty list.
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.start_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.quarter_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.half_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.three_quarter_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.pause_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.resume_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 7, value.complete_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.close_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 9, value.reward_track_urls);
			// Appends the retained unknown bytes last. This is the same amount that encodedSize
			// adds through unknownFields().size().
			writer.writeBytes(value.unknownFields());
		}
	}
}
