/*
 * Pairs a rotation angle with its confidence; angle starts at zero, confidence at null, until set.
 */
package com.galrilin.sdk.foundation;

public class RotationAngle
{
	private Integer angle = new Integer(0);
	
	private Types.FingerPalmAngleConfidence confidence;
	
	public RotationAngle() {

		;
	}
	
	/**
	 * Unlike setAngle, this can store a null angle, which getAngle then returns.
	 */
	public RotationAngle(Integer angle, Types.FingerPalmAngleConfidence confidence) {

		this.angle = angle;
		this.confidence = confidence;
	}
	
	public Integer getAngle() {

		return angle;
	}
	
	public void setAngle(int angle) {

		this.angle = angle;
	}
	
	public Types.FingerPalmAngleConfidence getConfidence() {

		return confidence;
	}
	
	public void setConfidence(Types.FingerPalmAngleConfidence confidence) {

		this.confidence = confidence;
	}
}
