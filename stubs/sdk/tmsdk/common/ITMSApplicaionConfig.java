package tmsdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the security SDK's configuration callback: given the SDK's settings, returns the
 * ones to use.
 */
public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> settings);
}
