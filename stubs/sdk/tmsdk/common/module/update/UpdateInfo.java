package tmsdk.common.module.update;

/**
 * Stand-in for the security SDK's update item.
 */
public class UpdateInfo {
}
