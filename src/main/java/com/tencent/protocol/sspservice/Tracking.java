/*
 * Holds six ordered string lists, tagged 1 to 6, as an immutable Wire protobuf message, and keeps
 * any fields it does not recognise as raw bytes. Data comes in through the Builder, whose mutable
 * lists the constructor copies into unmodifiable ones, or through TrackingAdapter.decode, which
 * fills a Builder tag by tag and then builds. encode and encodedSize handle the same fields in the
 * same tag order and put the unknown bytes last, so a decoded message re-encodes with unrecognised
 * data kept. The hash is computed once and then cached in the inherited hashCode field.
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

public final class Tracking extends Message<Tracking, Tracking.Builder> {

	/**
	 * The constructors pass this adapter to the Message superclass. Because it is static final, it
	 * is set up during class initialisation, before any instance exists.
	 */
	public static final ProtoAdapter<Tracking> ADAPTER = new TrackingAdapter();

	/**
	 * Each annotation's tag must match its case in TrackingAdapter.decode and the tag used in
	 * encode and encodedSize. If they drift apart, decoded values end up among the unknown fields
	 * instead of in this list.
	 */
	@WireField(
		tag = 1,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> imp_track_urls;

	@WireField(
		tag = 2,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> click_track_urls;

	@WireField(
		tag = 3,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> download_track_urls;

	@WireField(
		tag = 4,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> install_track_urls;

	@WireField(
		tag = 5,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> close_track_urls;

	@WireField(
		tag = 6,
		adapter = "com.squareup.wire.ProtoAdapter#STRING",
		label = WireField.Label.REPEATED
	)
	public final List<String> play_track_urls;

	public Tracking(List<String> imp_track_urls, List<String> click_track_urls,
			List<String> download_track_urls, List<String> install_track_urls,
			List<String> close_track_urls, List<String> play_track_urls) {
		this(imp_track_urls, click_track_urls, download_track_urls, install_track_urls,
				close_track_urls, play_track_urls, ByteString.EMPTY);
	}

	public Tracking(List<String> imp_track_urls, List<String> click_track_urls,
			List<String> download_track_urls, List<String> install_track_urls,
			List<String> close_track_urls, List<String> play_track_urls, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		// Each list is copied into an unmodifiable list, so later changes to a Builder's lists
		// never reach a built message. The string argument only names the field in any error the
		// copy raises.
		this.imp_track_urls = Internal.immutableCopyOf("imp_track_urls", imp_track_urls);
		this.click_track_urls = Internal.immutableCopyOf("click_track_urls", click_track_urls);
		this.download_track_urls = Internal.immutableCopyOf("download_track_urls", download_track_urls);
		this.install_track_urls = Internal.immutableCopyOf("install_track_urls", install_track_urls);
		this.close_track_urls = Internal.immutableCopyOf("close_track_urls", close_track_urls);
		this.play_track_urls = Internal.immutableCopyOf("play_track_urls", play_track_urls);
	}

	@Override
	public Builder newBuilder() {
		Builder builder = new Builder();
		// Mutable copies let callers edit the builder without touching this message. Unknown
		// fields are carried over, so a rebuilt message still contains them.
		builder.impTrackUrls = Internal.copyOf("imp_track_urls", imp_track_urls);
		builder.clickTrackUrls = Internal.copyOf("click_track_urls", click_track_urls);
		builder.downloadTrackUrls = Internal.copyOf("download_track_urls", download_track_urls);
		builder.installTrackUrls = Internal.copyOf("install_track_urls", install_track_urls);
		builder.closeTrackUrls = Internal.copyOf("close_track_urls", close_track_urls);
		builder.playTrackUrls = Internal.copyOf("play_track_urls", play_track_urls);
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Tracking)) return false;
		Tracking o = (Tracking) other;
		// Lists are compared element by element. The same strings in a different order, or with
		// one extra duplicate, make two messages unequal.
		return unknownFields().equals(o.unknownFields())
				&& imp_track_urls.equals(o.imp_track_urls)
				&& click_track_urls.equals(o.click_track_urls)
				&& download_track_urls.equals(o.download_track_urls)
				&& install_track_urls.equals(o.install_track_urls)
				&& close_track_urls.equals(o.close_track_urls)
				&& play_track_urls.equals(o.play_track_urls);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// Zero means the hash has not been computed yet, so a message whose real hash is 0 is
		// recomputed on every call. With every list empty (an empty List hashes to 1), each step
		// is result*37+1, and int overflow wraps silently.
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + imp_track_urls.hashCode();
			result = result * 37 + click_track_urls.hashCode();
			result = result * 37 + download_track_urls.hashCode();
			result = result * 37 + install_track_urls.hashCode();
			result = result * 37 + close_track_urls.hashCode();
			result = result * 37 + play_track_urls.hashCode();
			hashCode = result;
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (!imp_track_urls.isEmpty()) builder.append(", imp_track_urls=").append(imp_track_urls);
		if (!click_track_urls.isEmpty())
			builder.append(", click_track_urls=").append(click_track_urls);
		if (!download_track_urls.isEmpty())
			builder.append(", download_track_urls=").append(download_track_urls);
		if (!install_track_urls.isEmpty())
			builder.append(", install_track_urls=").append(install_track_urls);
		if (!close_track_urls.isEmpty())
			builder.append(", close_track_urls=").append(close_track_urls);
		if (!play_track_urls.isEmpty())
			builder.append(", play_track_urls=").append(play_track_urls);
		// Each part appended above starts with ", ". Replacing the first two characters turns that
		// prefix into the header. With all lists empty the buffer is empty, replace clamps its end
		// to 0, and the result is "Tracking{}".
		return builder.replace(0, 2, "Tracking{").append('}').toString();
	}

	public static final class Builder extends Message.Builder<Tracking, Builder> {
		public List<String> impTrackUrls;

		public List<String> clickTrackUrls;

		public List<String> downloadTrackUrls;

		public List<String> installTrackUrls;

		public List<String> closeTrackUrls;

		public List<String> playTrackUrls;

		public Builder() {
			// Each list starts empty and mutable, so decode can append to it directly.
			impTrackUrls = Internal.newMutableList();
			clickTrackUrls = Internal.newMutableList();
			downloadTrackUrls = Internal.newMutableList();
			installTrackUrls = Internal.newMutableList();
			closeTrackUrls = Internal.newMutableList();
			playTrackUrls = Internal.newMutableList();
		}

		@Override
		public Tracking build() {
			// buildUnknownFields collects whatever addUnknownField or addUnknownFields put into
			// this builder.
			return new Tracking(impTrackUrls, clickTrackUrls, downloadTrackUrls, installTrackUrls,
					closeTrackUrls, playTrackUrls, super.buildUnknownFields());
		}
	}

	private static final class TrackingAdapter extends ProtoAdapter<Tracking> {
		public TrackingAdapter() {
			super(com.squareup.wire.FieldEncoding.LENGTH_DELIMITED, Tracking.class);
		}

		@Override
		public int encodedSize(Tracking value) {
			// This must equal the number of bytes encode writes. An empty list contributes 0, so
			// absent fields cost nothing.
			return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.imp_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.click_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.download_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.install_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.close_track_urls)
					+ ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.play_track_urls)
					+ value.unknownFields().size();
		}

		@Override
		public Tracking redact(Tracking value) {
			// Only the unknown fields are dropped. All six lists are kept as they are.
			Builder builder = value.newBuilder();
			builder.clearUnknownFields();
			return builder.build();
		}

		@Override
		public Tracking decode(ProtoReader reader) throws IOException {
			Builder builder = new Builder();
			long token = reader.beginMessage();
			int tag;
			// nextTag returns -1 at the end of this message. Each occurrence of a tag appends one
			// string, so wire order is kept. For example, tags 1, 2, 1 give imp_track_urls two
			// entries and click_track_urls one.
			while ((tag = reader.nextTag()) != -1) {
				switch (tag) {
				case 1:
					builder.impTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 2:
					builder.clickTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 3:
					builder.downloadTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 4:
					builder.installTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 5:
					builder.closeTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				case 6:
					builder.playTrackUrls.add(ProtoAdapter.STRING.decode(reader));
					break;
				default:
					// An unrecognised tag is read with the raw adapter for its wire type and
					// stored, so encode can write it back unchanged.
					com.squareup.wire.FieldEncoding fieldEncoding = reader.peekFieldEncoding();
					builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
					break;
				}
			}
			// The token from beginMessage closes this message's bytes before the builder is built.
			reader.endMessage(token);
			return builder.build();
		}

		@Override
		public void encode(ProtoWriter writer, Tracking value) throws IOException {
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.imp_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.click_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.download_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.install_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.close_track_urls);
			ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.play_track_urls);
			// Unknown bytes are written after the known tags, matching the final term of
			// encodedSize.
			writer.writeBytes(value.unknownFields());
		}
	}
}
