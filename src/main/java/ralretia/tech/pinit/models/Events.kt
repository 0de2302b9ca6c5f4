/*
 * Groups empty classes whose types alone identify events and carry no data.
 */
package ralretia.tech.pinit.models

class Events {
    class IapCompleted

    class ResetIAP

    class IAPsucess

    class HideBlur
}
