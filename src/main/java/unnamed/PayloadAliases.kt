package unnamed

/** Other names callers give the balance reply. */
typealias BalanceData2 = BalanceData
typealias WalletResponse = BalanceData
