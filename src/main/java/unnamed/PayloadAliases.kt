package unnamed

/** Other names callers give the balance reply. */
typealias WalletResponse = BalanceData
