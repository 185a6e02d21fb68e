package omid.model;

/**
 * Kind of device the views are shown on, as reported in the device information.
 */
public enum DeviceType {
	CTV,
	MOBILE,
	OTHER
}
