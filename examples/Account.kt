// A small program to debug: an account that takes deposits in a loop, waits for input, then refuses an overdraft.
data class Account(val owner: String, var balance: Int)

fun deposit(account: Account, amount: Int): Int {
  val before = account.balance
  account.balance = before + amount
  return account.balance
}

fun withdraw(account: Account, amount: Int) {
  check(amount <= account.balance) { "overdraft of ${amount - account.balance}" }
  account.balance -= amount
}

fun main() {
  val account = Account("Ada", 10)
  println("Opening balance: ${account.balance}")
  for (amount in listOf(5, 7)) {
    val total = deposit(account, amount)
    println("Balance after deposit: $total")
  }
  val answer = readLine()
  // Balance is 22 here (10 + 5 + 7), so this throws IllegalStateException with "overdraft of 18".
  withdraw(account, 40)
  println("Done")
}
