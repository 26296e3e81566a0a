/*
 * Lists fourteen event names as enum constants. ordinal() and values() follow declaration order,
 * so inserting or reordering constants shifts both.
 */
package net.branedor;

/** Events SmartLobbyClient dispatches to registered listeners. */
public enum SmartOrderEvent {
    onSuccOrderMessage,
    onFailOrderMessage,
    onCancelTable,
    onUpdateOrderInfo,
    onCloseSocket,
    onSyncData,
    onInitOrder,
    onTableNotOpen,
    onSyncPrinter,
    onOpenTable,
    onCanOpen,
    onRefreshMenuTime,
    onRefreshHappyHour,
    onCartData
}
