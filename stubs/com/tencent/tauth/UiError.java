// Stand-in for the QQ share SDK (Tencent Open API), which no registry serves: a share goes to the
// system share sheet.
package com.tencent.tauth;

/**
 * Empty here, unlike the SDK's UiError, which carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
