// Stand-in for the Qiyu SDK's SavePowerConfig.
package com.qiyukf.unicorn.api;

public class SavePowerConfig {
}
