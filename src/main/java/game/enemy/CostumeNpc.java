/*
 * Npc variant whose skeleton comes from an "anim/<animName>.skel" file in the shared level atlas,
 * naming itself after the texture.
 */
package game.enemy;

import app.game4.AssetFiles;
import app.game4.Atlases;
import app.spine.SpineMeshActor;

public class CostumeNpc extends Npc
{
	public CostumeNpc( String texName )
	{
		super( texName );
	}

	@Override
	public void setupSkeleton( String texName, String animName )
	{
		setName( texName );
		setDialogText( dialogText );
		addActor( animation = new SpineMeshActor( Atlases.levelAtlas, AssetFiles.resolveFile( "anim/" + animName + ".skel" ) ) );
		animation.setY( - getHeight() / 2  + 43 );
	}
}
