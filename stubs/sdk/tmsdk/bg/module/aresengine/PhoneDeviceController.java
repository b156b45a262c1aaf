package tmsdk.bg.module.aresengine;

/**
 * Stand-in for the security SDK's phone control (hanging up, silencing); the stand-in has none.
 */
public class PhoneDeviceController {
}
