{"categories":[{"category":"Cats","display":"Cute Cats"},{"category":"Dogs","display":"Happy Dogs"}],
 "body":[{"category":"Cats","display":"Cat Bodies"}],
 "colors":[{"category":"Dogs","display":"Colourful Dogs"}]}
