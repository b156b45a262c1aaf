package com.xiaomi.mms.providers;

class ProviderUtils {
    
}
