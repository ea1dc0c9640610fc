// Stand-in for the host IDE: the frontend's user, one per host.
package fleet.frontend.user

import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class UserEntity(override val eid: Int) : Entity {
  companion object : EntityType<UserEntity>(UserEntity::class, ::UserEntity)
}

fun currentUser(): UserEntity = UserEntity.all().firstOrNull() ?: Db.transact { new(UserEntity) }
