/*
 * Supplies the billing library's configuration with a fixed public key string, which the library
 * uses when checking the signatures of purchase data. The rest of the default configuration is
 * inherited unchanged.
 */
package com.bririlix.huetka;

import org.solovyev.android.checkout.Billing;

class LicensePublicKeyProvider extends Billing.DefaultConfiguration {

    final DefaultApplication defaultApplication;

    LicensePublicKeyProvider(DefaultApplication defaultApplication) {
        this.defaultApplication = defaultApplication;
    }

    @Override
    public String getPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkhmOY4PKMl+yk7hcI7jg9rzWw7zZ/JtNFPayN18yT4JWJ8a5PogyDn056amVx6H9wjVepkFsZvJR5ysK6cWOv3osc85IneU8q/3H64sItLpdO2PoorOiHAilIM2Ig/qMZOqWAOQlj8z34PAHtrtfbL0zrX7099MHe7h9ipEWz22orU6i8V452X5geb3fk7069FLGFunvJtxisfSFUecIzg/4nckULGqZTBOyb51FgrIwRMYaBGahpEakQ78mym+BHlcok43briseuGbZOcd3R9M/KR1XEQ8gggY6eIiw+/Zw7zDCwJhtWlV57DZW2bDLdTPAlWYlm9ORxpDAFr11VwIDAQAB";
    }

}
