package com.melritix.player.baidu;

/**
 * Immutable snapshot of the engine, speaker index and mix mode that applyParams last sent, so
 * unchanged settings are not sent again. equals and hashCode compare only speaker and mix mode;
 * callers check the engine separately by identity.
 */
public class SynthesisState {

	private Object synthesizer;
	private int speakerId;
	private String mixMode;
	
	public String getMixMode() {
		return mixMode;
	}

	public Object getSynthesizer() {
		return synthesizer;
	}


	public int getSpeakerId() {
		return speakerId;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (SynthesisState.class == obj.getClass()) {
			SynthesisState other = (SynthesisState) obj;
			if (this.speakerId != other.speakerId) {
				return false;
			}
			// Two null mix modes count as equal.
			return (this.mixMode != null) ? this.mixMode.equals(other.mixMode) : other.mixMode == null;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return speakerId * 31 + (mixMode != null ? mixMode.hashCode() : 0);
	}

	public SynthesisState() {
		super();
	}


	public SynthesisState(Object synthesizer, int speakerId, String mixMode) {
		super();
		this.synthesizer = synthesizer;
		this.speakerId = speakerId;
		this.mixMode = mixMode;
	}

}
