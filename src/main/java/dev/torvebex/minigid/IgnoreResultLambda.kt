package dev.torvebex.minigid

// Result callback whose value is not needed
internal val IgnoreResultLambda = { _: Boolean ->
}
